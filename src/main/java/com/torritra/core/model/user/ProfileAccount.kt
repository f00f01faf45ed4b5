package com.torritra.core.model.user

/**
 * The user's account as the profile store keeps it; level gates features for free accounts, and
 * [wordsLimit], where the account has one, bounds the words it may save ([wordsUsed]); [googleId]
 * is the Google account that the user signed in with, if any; [ttsGenerationCount] counts the
 * lessons whose audio the account had made with a voice.
 */
data class ProfileAccount(
    val level: Int = 0,
    val wordsUsed: Int = 0,
    val wordsLimit: Int? = null,
    val googleId: String? = null,
    val ttsGenerationCount: Int = 0,
    /** The files that the account imported; a free account may import five. */
    var importCount: Int = 0,
)
