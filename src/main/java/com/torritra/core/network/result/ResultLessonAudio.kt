package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

/** A lesson's made audio: its address once it is ready; pending while it is being made. */
@JsonClass(generateAdapter = true)
data class ResultLessonAudio(
    val audioUrl: String? = null,
    val pending: Boolean = false,
)
