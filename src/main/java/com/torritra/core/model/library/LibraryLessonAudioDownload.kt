/*
 * Immutable id, downloaded flag and integer progress; Moshi adapter generation is requested.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LibraryLessonAudioDownload(
    val id: Int,
    val isDownloaded: Boolean,
    val downloadProgress: Int,
)
