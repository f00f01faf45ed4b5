package com.torritra.core.model.challenge

/** A challenge of the list: [slug] is its code on the server. */
data class Challenge(
    val id: Int,
    val slug: String,
    val title: String,
    val status: ChallengeStatus,
)
