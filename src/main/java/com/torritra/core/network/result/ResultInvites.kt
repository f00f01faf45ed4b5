package com.torritra.core.network.result

/** The user's invite code, the counts of invited who joined and who are pending, and those who joined. */
data class ResultInvites(
    val code: String = "",
    val accepted: Int = 0,
    val pending: Int = 0,
    val referrals: List<InvitedFriend> = emptyList(),
)

data class InvitedFriend(val username: String? = null, val image: String? = null)
