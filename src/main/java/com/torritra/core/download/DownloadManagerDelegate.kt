package com.torritra.core.download

import kotlinx.coroutines.flow.SharedFlow

/** Downloads lessons' audio to the app's storage, one after another, and reports their states. */
interface DownloadManagerDelegate {
    /** Downloads the track now; a blank url has the lesson's audio made first. */
    fun downloadTrack(download: DownloadItem, playOnDownload: Boolean)
    suspend fun generateLessonAudio(language: String, lessonId: Int, autoPlay: Boolean)
    fun deleteTrack(id: Int)
    /** Queues the download behind those already queued. */
    suspend fun enqueueDownload(download: DownloadItem)
    fun restartDownloads()
    /** The tracks that are ready, with their file. */
    fun getDownloads(): SharedFlow<DownloadState<DownloadItem>>
    fun cancelAllDownloadsFor(language: String, lessonIds: ArrayList<Int>)
    /** Stores the lesson's text, for a lesson without audio. */
    suspend fun downloadLesson(language: String, lessonId: Int, autoPlay: Boolean)
}

/** A lesson's audio to download: its language, lesson, address, and whether it is stored already. */
data class DownloadItem(
    val language: String,
    val lessonId: Int,
    val url: String,
    val isDownloaded: Boolean,
)

/** Where a download stands. */
sealed class DownloadState<out T> {
    data class Idle<T>(val download: T) : DownloadState<T>()

    /** The file is there ([path] and [playOnDownload] in the ready event that getDownloads gives). */
    data class Downloading<T>(val download: T, val path: String? = null, val playOnDownload: Boolean = false) : DownloadState<T>()

    /** [progress] percent received. */
    data class Finished<T>(val progress: Int, val download: T) : DownloadState<T>()
}
