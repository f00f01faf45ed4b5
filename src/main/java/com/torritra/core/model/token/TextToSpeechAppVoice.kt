package com.torritra.core.model.token

import json.JsonModel

@JsonModel(generateAdapter = true)
data class TextToSpeechAppVoice(
    val name: String,
    val appName: String,
)
