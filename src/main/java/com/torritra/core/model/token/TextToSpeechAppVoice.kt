/*
 * Holds a voice name with its app name, marked for a generated Moshi adapter.
 */
package com.torritra.core.model.token

import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
data class TextToSpeechAppVoice(
    val name: String,
    val appName: String,
)
