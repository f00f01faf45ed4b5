/*
 * Holds a voice's name and title, marked for a generated Moshi adapter.
 */
package com.torritra.core.model.token

import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
data class LocalTextToSpeechVoice(
    val name: String,
    val title: String,
)
