package com.torritra.core.ui.challenges

/** value is the challenge type as the server names it. */
enum class ChallengeType(val value: String) {
    BookChallenge("book"),
}
