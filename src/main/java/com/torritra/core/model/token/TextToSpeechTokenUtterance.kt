/*
 * Holds an utterance's ids, audio and text as non-null fields, marked for a generated Moshi
 * adapter.
 */
package com.torritra.core.model.token

import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
data class TextToSpeechTokenUtterance(
    val idWithLanguageAndData: String,
    val utteranceId: Int,
    val audio: String,
    val text: String,
)
