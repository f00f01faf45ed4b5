/*
 * Downloads lesson audio into a tracks folder under the app's files directory and reports each
 * lesson's download state. There are two paths. enqueueDownload feeds a one-slot channel, and the
 * collector started by observeDownloads fetches its items one at a time. downloadTrack starts a
 * request at once and emits a ready event that carries playOnDownload. Both paths send progress
 * states to stateChannel, which a single coroutine from init writes to the playlist repository in
 * order. Ready events go to downloadEvents, which getDownloads exposes. currentDownloadId and
 * pendingDownloadId let each path skip a lesson the other is fetching, and lessons with a blank
 * URL go through generateLessonAudio first.
 */
package com.torritra.core.download

import android.content.Context
import androidx.core.net.toUri
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.DataResource.Status
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.download.downloader.Progress
import com.torritra.core.download.downloader.DownloadRequestQueue
import com.torritra.core.download.downloader.DownloaderConfig
import com.torritra.core.download.downloader.DownloadDbHelper
import com.torritra.core.download.DownloadManagerDelegate
import com.torritra.core.download.downloader.Downloader
import com.torritra.core.download.downloader.DownloadHttpClient
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.time.Duration.Companion.seconds
import com.torritra.core.download.downloader.DownloadListener
import com.torritra.core.download.downloader.ProgressListener
import com.torritra.core.download.downloader.StartListener
import com.torritra.core.data.domain.TtsVoicesUseCase
import com.torritra.core.data.repository.PlaylistRepository
import java.io.File

/**
 * The injected scope runs the state writer, the queue collector, audio generation and the cleanup
 * in cancelAllDownloadsFor, so their lifetime is tied to that scope.
 */
class DownloadManagerDelegateImpl @Inject constructor(
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val playlistRepository: PlaylistRepository,
    private val lessonRepository: LessonRepository,
    private val ttsRepository: TtsVoicesUseCase
): DownloadManagerDelegate {
    /**
     * Lesson the queue collector is fetching. It is set before the request starts and cleared when
     * the file reaches full size or the request errors, so a resent item for the same lesson is
     * dropped.
     */
    private var currentDownloadId: Int? = null
    /**
     * Lesson a direct downloadTrack call is fetching. It is cleared on completion or error, and by
     * deleteTrack and cancelAllDownloadsFor, and the queue collector skips this id.
     */
    private var pendingDownloadId: Int? = null

    /**
     * Each track is stored here as "<lessonId>.mp3", so a lesson id maps to exactly one file path.
     */
    private val tracksDirectory = File("${context.filesDir}/tracks/")

    /**
     * Capacity 1 with SUSPEND means at most one item waits while the collector is busy, and
     * enqueueDownload suspends until that slot frees. It is a var because restartDownloads
     * replaces it.
     */
    private var downloadChannel = Channel<DownloadItem>(1, BufferOverflow.SUSPEND)
    /**
     * A flow from consumeAsFlow can be collected only once, so restartDownloads rebuilds it
     * together with the channel.
     */
    private var downloadFlow: Flow<DownloadItem> = downloadChannel.consumeAsFlow()
    /**
     * tryEmit never suspends here; if an event is still buffered when the next one arrives, the
     * older one is dropped.
     */
    private val downloadEvents = MutableSharedFlow<DownloadState<DownloadItem>>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Eager sharing with no replay starts at construction, so a collector of getDownloads sees
     * only events emitted after it subscribes.
     */
    private val downloadsFlow = downloadEvents.shareIn(coroutineScope, SharingStarted.Eagerly)
    /**
     * UNLIMITED together with collect means every state gets written, in the order sent, so the
     * last state of a lesson is written even when the next lesson's first state follows at once.
     */
    private val stateChannel = Channel<DownloadState<DownloadItem>>(Channel.UNLIMITED)
    
    /**
     * The downloader singleton is configured and its queue initialized before observeDownloads can
     * start any request.
     */
    init {
        val dbHelper = DownloadDbHelper()
        val config = DownloaderConfig.instance
        config.readTimeout = 30000
        config.connectTimeout = 30000
        config.userAgent = "PRDownloader"
        config.dbHelper = dbHelper
        config.httpClient = DownloadHttpClient()
        DownloadRequestQueue.initialize()
        observeDownloads()
        coroutineScope.launch {
            // The repository writes run strictly one after another, in the order the states were
            // sent from listeners and coroutines.
            stateChannel.consumeAsFlow().collect { state ->
                when (state) {
                    is DownloadState.Downloading -> {
                        // The Downloading state is sent when a file reaches full size, and it
                        // marks the lesson as downloaded at 100.
                        playlistRepository.updateDownloadStatus(
                            state.download.language,
                            state.download.lessonId,
                            isDownloaded = true,
                            progress = 100,
                        )
                    }
                    is DownloadState.Idle -> {
                        // The Idle state is sent on a download error or a failed generation, and
                        // it resets the lesson to not downloaded at 0.
                        playlistRepository.updateDownloadStatus(
                            state.download.language,
                            state.download.lessonId,
                            isDownloaded = false,
                            progress = 0,
                        )
                    }
                    is DownloadState.Finished -> {
                        // The Finished state carries in-flight progress. It is ignored once the
                        // stored record is downloaded, so a late Finished(40) cannot mark a
                        // completed lesson as unfinished again.
                        val lessonProgress = playlistRepository.getLessonProgress(state.download.lessonId, state.download.language)
                        if (lessonProgress == null || !lessonProgress.isDownloaded) {
                            playlistRepository.updateDownloadStatus(
                                state.download.language,
                                state.download.lessonId,
                                isDownloaded = false,
                                progress = state.progress,
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Each item is handled inside suspendCancellableCoroutine, so the collector takes the next
     * item only after a listener resumes it. The Boolean it resumes with is not used.
     */
    private fun observeDownloads() {
        coroutineScope.launch {
            downloadFlow.collect { download ->
                try {
                    suspendCancellableCoroutine<Boolean> { continuation ->
                        val downloadFile = File("$tracksDirectory/${download.lessonId}.mp3")
                        // Both conditions must hold to skip the item; a file on disk whose item is
                        // flagged not downloaded is fetched again.
                        if (downloadFile.exists() && download.isDownloaded) {
                            continuation.resume(false)
                        } else {
                            val id = download.lessonId
                            // Re-sending the lesson that is already downloading resumes at once,
                            // so duplicates are dropped; so is a lesson that a direct downloadTrack
                            // call is fetching, whose end the player waits for.
                            if ((currentDownloadId != null && id == currentDownloadId) || id == pendingDownloadId) continuation.resume(false)
                            else {
                                // This is set before the request starts, so a duplicate sent while
                                // this one runs is dropped at the check above.
                                currentDownloadId = id
                                // The lesson shows 1 percent as soon as the request is made,
                                // before any bytes arrive.
                                stateChannel.trySend(DownloadState.Finished(1, download))
                                val request = Downloader.download(
                                    download.url.trim().toUri().toString(),
                                    tracksDirectory.toString(),
                                    "$id.mp3",
                                ).apply {
                                    // Tagging with the lesson id lets
                                    // Downloader.cancel(id.toString()) in downloadTrack,
                                    // deleteTrack and cancelAllDownloadsFor stop this request.
                                    tag = id.toString()
                                }.build().apply {
                                    onStartListener = object : StartListener {
                                        override fun onStart() {
                                        }
                                    }
                                    onProgressListener = object : ProgressListener {
                                        override fun onProgress(
                                            progress: Progress,
                                        ) {
                                            // Percent of bytes received; for example, 512 of 2048
                                            // bytes gives 25. If totalBytes is unknown (0 or less),
                                            // completion is left to onDownloadComplete.
                                            val prog = (progress.currentBytes.toFloat() / progress.totalBytes * 100).toInt()
                                            // Only values from 1 to 99 with bytes still short of
                                            // the total become progress states, so a 0 percent
                                            // update writes nothing.
                                            if (prog in 1..99 && progress.currentBytes < progress.totalBytes) {
                                                stateChannel.trySend(DownloadState.Finished(prog, download))
                                            } else if (progress.totalBytes > 0 && (prog == 100 || progress.currentBytes >= progress.totalBytes)) {
                                                // Reaching full size already counts as done, and the
                                                // coroutine resumes here without waiting for
                                                // onDownloadComplete. The isActive checks then stop
                                                // onDownloadComplete from emitting or resuming a
                                                // second time.
                                                currentDownloadId = null
                                                stateChannel.trySend(DownloadState.Downloading(download))
                                                // Collectors of getDownloads learn that the queued download ended.
                                                if (continuation.isActive) downloadEvents.tryEmit(DownloadState.Downloading(download, downloadFile.path))
                                                if (continuation.isActive) continuation.resume(true)
                                            }
                                        }
                                    }
                                }
                                request.start(object : DownloadListener {
                                    // The exception resumed here is caught below, so one failed
                                    // lesson does not stop the queue.
                                    override fun onError() {
                                        currentDownloadId = null
                                        stateChannel.trySend(DownloadState.Idle(download))
                                        if (continuation.isActive) continuation.resumeWithException(Exception("Error in download ${download.lessonId}"))
                                    }

                                    // If onProgress already resumed the coroutine, only the
                                    // repository write repeats here and no second ready event is
                                    // emitted.
                                    override fun onDownloadComplete() {
                                        currentDownloadId = null
                                        stateChannel.trySend(DownloadState.Downloading(download))
                                        if (continuation.isActive) downloadEvents.tryEmit(DownloadState.Downloading(download, downloadFile.path))
                                        if (continuation.isActive) continuation.resume(true)
                                    }
                                })
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Catching here keeps the collect loop alive for the next queued item.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Bypasses the queue and returns at once. A blank URL is routed to generateLessonAudio, which
     * calls back here with the URL it obtains.
     */
    override fun downloadTrack(download: DownloadItem, playOnDownload: Boolean) {
        val url = download.url
        if (url.isBlank()) {
            coroutineScope.launch {
                generateLessonAudio(download.language, download.lessonId, playOnDownload)
            }
        } else {
            val id = download.lessonId
            val path = "$tracksDirectory/$id.mp3"
            val downloadFile = File(path)
            // The download starts unless the file exists and is flagged as downloaded. A repeat
            // call for the lesson already pending falls through to the else branch and leaves the
            // ready event to that download.
            if ((!downloadFile.exists() || !download.isDownloaded) && (pendingDownloadId == null || id != pendingDownloadId)) {
                // This is set before the request starts, so the queue collector drops this lesson
                // and a repeat call takes the else branch.
                pendingDownloadId = id
                // The flag is local to this call and shared by the progress and completion
                // listeners, so only the first of them emits the ready event.
                var readyEmitted = false
                stateChannel.trySend(DownloadState.Finished(1, download))
                // Any request tagged with this lesson, such as one started by the queue, is
                // cancelled before a new request writes the same file.
                Downloader.cancel(id.toString())
                val request = Downloader.download(url.trim().toUri().toString(), tracksDirectory.toString(), "$id.mp3")
                    .apply { tag = id.toString() }
                    .build()
                    .apply {
                        onProgressListener = object : ProgressListener {
                            override fun onProgress(progress: Progress) {
                                // This is the same percent calculation as in the queue path; for
                                // example, 1536 of 2048 bytes gives 75.
                                val prog = (progress.currentBytes.toFloat() / progress.totalBytes * 100).toInt()
                                if (prog in 1..99 && progress.currentBytes < progress.totalBytes) {
                                    stateChannel.trySend(DownloadState.Finished(prog, download))
                                } else if (progress.totalBytes > 0 && (prog == 100 || progress.currentBytes >= progress.totalBytes)) {
                                    // Clearing this at full size lets a later call for the lesson
                                    // start or report the file again.
                                    pendingDownloadId = null
                                    stateChannel.trySend(DownloadState.Downloading(download))
                                    // Emits the ready event with the file path and playOnDownload
                                    // so collectors can start playback. It is emitted only once
                                    // per request.
                                    if (!readyEmitted) {
                                        readyEmitted = true
                                        downloadEvents.tryEmit(DownloadState.Downloading(download, path, playOnDownload))
                                    }
                                }
                            }
                        }
                    }
                request.start(object : DownloadListener {
                    // No ready event is emitted on error, so collectors waiting to start playback
                    // receive nothing for this call.
                    override fun onError() {
                        pendingDownloadId = null
                        stateChannel.trySend(DownloadState.Idle(download))
                    }

                    override fun onDownloadComplete() {
                        pendingDownloadId = null
                        stateChannel.trySend(DownloadState.Downloading(download))
                        if (!readyEmitted) {
                            readyEmitted = true
                            downloadEvents.tryEmit(DownloadState.Downloading(download, path, playOnDownload))
                        }
                    }
                })
            } else {
                // The track is already on disk, so it is reported as ready without a new request.
                // While it is still being fetched, that download reports it when done.
                if (id != pendingDownloadId) downloadEvents.tryEmit(DownloadState.Downloading(download, path, playOnDownload))
            }
        }
    }

    /**
     * Send a request to generate audio for the lesson, then poll server every 5s to check if generation is complete
     *
     * If complete, download the track and play audio if autoPlay is on
     */
    override suspend fun generateLessonAudio(language: String, lessonId: Int, autoPlay: Boolean) {
        // The work runs in a launched coroutine, so callers return before generation or polling
        // finishes.
        coroutineScope.launch {
            var download = DownloadItem(language, lessonId, "", false)
            val path = "$tracksDirectory/$lessonId.mp3"
            val downloadFile = File(path)
            // An existing file is reported as ready straight away, whatever its stored download
            // flag.
            if (downloadFile.exists()) {
                download = download.copy(isDownloaded = true)
                stateChannel.trySend(DownloadState.Downloading(download))
                downloadEvents.tryEmit(DownloadState.Downloading(download, path, autoPlay))
            } else {
                // If the language has no voice, generation stops without sending any state.
                val voice = ttsRepository.getVoice(language) ?: return@launch
                val res = lessonRepository.generateAudio(lessonId, language, voice.appName, voice.name)
                if (res.status == Status.SUCCESS) {
                    // Starting from LOADING guarantees at least one poll.
                    var audioRes = DataResource.loading<String>(null)
                    stateChannel.trySend(DownloadState.Finished(1, download))
                    // Polling continues for as long as the repository returns LOADING. The delay
                    // comes after each request, so even a finished result waits 5 seconds before
                    // the loop ends.
                    while (audioRes.status == Status.LOADING) {
                        audioRes = lessonRepository.getLessonAudio(lessonId, language)
                        delay(5.seconds)
                    }
                    if (audioRes.status == Status.SUCCESS) {
                        // The stored flag is cleared first, and the copied item has isDownloaded
                        // false, so downloadTrack fetches the file even if an old copy exists.
                        lessonRepository.setAudioDownloaded(download.language, download.lessonId, false)
                        download = download.copy(url = audioRes.data ?: "")
                        downloadTrack(download, playOnDownload = autoPlay)
                    } else {
                        // If polling ends in a status other than success, the lesson's progress is
                        // reset.
                        stateChannel.trySend(DownloadState.Idle(download))
                    }
                }
                else {
                    stateChannel.trySend(DownloadState.Idle(download))
                }
            }
        }
    }

    /**
     * Deletes the track file, releases the pending id so the lesson can be fetched again, and
     * cancels any request tagged with it.
     */
    override fun deleteTrack(id: Int) {
        val path = "$tracksDirectory/$id.mp3"
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
        if (pendingDownloadId == id) {
            pendingDownloadId = null
        }
        Downloader.cancel(id.toString())
    }

    /**
     * Only loads the lesson through the repository; no audio is fetched, and autoPlay is not used.
     */
    override suspend fun downloadLesson(language: String, lessonId: Int, autoPlay: Boolean) = lessonRepository.loadLesson(lessonId, language)

    /**
     * Blank URLs bypass the queue and generate audio without autoplay; otherwise send suspends
     * while the one slot is full.
     */
    override suspend fun enqueueDownload(download: DownloadItem) {
        if (download.url.isBlank()) {
            generateLessonAudio(download.language, download.lessonId, autoPlay = false)
        } else {
            downloadChannel.send(download)
        }
    }

    /**
     * Cancelling drops any waiting item, and the old flow ends at its next receive. A new channel,
     * flow and collector then take over, since a consumed flow can't be collected again.
     */
    override fun restartDownloads() {
        try {
            downloadChannel.cancel()
            downloadChannel = Channel(1, BufferOverflow.SUSPEND)
            downloadFlow = downloadChannel.consumeAsFlow()
            observeDownloads()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every caller gets the same shared instance, which replays nothing.
     */
    override fun getDownloads(): SharedFlow<DownloadState<DownloadItem>> {
        return downloadsFlow
    }

    /**
     * Cancels each lesson's tagged request and releases the pending id. The stored records are
     * then updated in separate coroutines.
     */
    override fun cancelAllDownloadsFor(language: String, lessonIds: ArrayList<Int>) {
        lessonIds.forEach {
            Downloader.cancel(it.toString())
            if (pendingDownloadId == it) pendingDownloadId = null
        }
        lessonIds.forEach { lessonId ->
            coroutineScope.launch {
                val playlistLesson = playlistRepository.getLessonProgress(lessonId, language)
                // Only lessons that are stored, not downloaded and below 100 are reset to 0;
                // completed lessons keep their record.
                if (playlistLesson != null && !playlistLesson.isDownloaded && playlistLesson.progress < 100) {
                    DownloadItem(language, lessonId, "", false)
                    playlistRepository.updateDownloadStatus(
                        language,
                        lessonId,
                        isDownloaded = false,
                        progress = 0,
                    )
                }
            }
        }
    }
}
