package com.torritra.core.network.result

/**
 * A chunk of text and its reading; ResultFuriganaAdapter reads it from a one-entry JSON object.
 */
data class ResultFurigana(
    val text: String,
    val reading: String,
)
