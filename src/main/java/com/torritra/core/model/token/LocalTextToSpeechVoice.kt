package com.torritra.core.model.token

import json.JsonModel

@JsonModel(generateAdapter = true)
data class LocalTextToSpeechVoice(
    val name: String,
    val title: String,
)
