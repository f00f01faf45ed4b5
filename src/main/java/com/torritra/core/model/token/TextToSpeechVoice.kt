/*
 * Moshi-generated JSON model of a speech voice, grouping its per-app voice entries under one name.
 */
package com.torritra.core.model.token

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TextToSpeechVoice(
    val name: String,
    val title: String,
    val voicesByApp: List<TextToSpeechAppVoice>,
    val alternative: Boolean?,
    val priority: List<String>
)
