/*
 * Immutable Moshi record pairing an utteranceId and text with an optional audio string.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TtsUtteranceEntity(
    val idWithLanguageAndData: String,
    val utteranceId: Int,
    val audio: String?,
    val text: String,
)
