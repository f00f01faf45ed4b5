// Stand-in for the downloader library that the app's download manager was written against, which
// no registry serves: the members that DownloadManagerDelegateImpl calls, doing the download for
// real with OkHttp. Each request runs on a thread of its own, streams the body into the file and
// reports its progress; a request is cancelled by its tag. Partial downloads aren't resumed.
package com.torritra.core.download.downloader

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class Progress(val currentBytes: Long, val totalBytes: Long)

interface StartListener {
    fun onStart()
}

interface ProgressListener {
    fun onProgress(progress: Progress)
}

interface DownloadListener {
    fun onDownloadComplete()
    fun onError()
}

/** The settings that every request uses. */
class DownloaderConfig private constructor() {
    var readTimeout = 20_000
    var connectTimeout = 20_000
    var userAgent = ""
    var dbHelper: DownloadDbHelper? = null
    var httpClient = DownloadHttpClient()

    companion object {
        val instance = DownloaderConfig()
    }
}

/** Where the library keeps partial downloads to resume; this stand-in keeps none. */
class DownloadDbHelper

/** Opens a download's connection with OkHttp, with the config's timeouts and user agent. */
class DownloadHttpClient {
    fun open(url: String, config: DownloaderConfig): okhttp3.Response =
        OkHttpClient.Builder()
            .connectTimeout(config.connectTimeout.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(config.readTimeout.toLong(), TimeUnit.MILLISECONDS)
            .build()
            .newCall(Request.Builder().url(url).header("User-Agent", config.userAgent).build())
            .execute()
}

/** The running requests, by tag. */
object DownloadRequestQueue {
    private val executor = Executors.newCachedThreadPool { Thread(it, "downloader").apply { isDaemon = true } }
    private val running = ConcurrentHashMap<String, Pair<DownloadRequest, Future<*>>>()

    fun initialize() = Unit

    internal fun add(request: DownloadRequest, listener: DownloadListener) {
        val tag = request.tag.toString()
        running[tag] = request to executor.submit {
            request.run(listener) { running.computeIfPresent(tag) { _, entry -> entry.takeIf { it.first !== request } } }
        }
    }

    internal fun cancel(tag: String) {
        running.remove(tag)?.let { (request, future) ->
            request.cancelled = true
            future.cancel(true)
        }
    }
}

object Downloader {
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)

    fun cancel(tag: Any) = DownloadRequestQueue.cancel(tag.toString())
}

class DownloadRequestBuilder(private val url: String, private val dirPath: String, private val fileName: String) {
    var tag: Any? = null

    fun build() = DownloadRequest(url, File(dirPath, fileName), tag ?: url)
}

class DownloadRequest(private val url: String, private val file: File, val tag: Any) {
    var onStartListener: StartListener? = null
    var onProgressListener: ProgressListener? = null
    @Volatile internal var cancelled = false

    fun start(listener: DownloadListener) = DownloadRequestQueue.add(this, listener)

    /** A cancelled request stops without a callback and leaves no file. */
    internal fun run(listener: DownloadListener, done: () -> Unit) {
        try {
            onStartListener?.onStart()
            DownloaderConfig.instance.httpClient.open(url, DownloaderConfig.instance).use { response ->
                if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code} for $url")
                val body = response.body!!
                val total = body.contentLength()
                file.parentFile?.mkdirs()
                var received = 0L
                file.outputStream().use { out ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(8192)
                        while (!cancelled) {
                            val count = input.read(buffer)
                            if (count < 0) break
                            out.write(buffer, 0, count)
                            received += count
                            out.flush()
                            onProgressListener?.onProgress(Progress(received, if (total < 0) received else total))
                        }
                    }
                }
            }
            if (cancelled) file.delete() else listener.onDownloadComplete()
        } catch (e: Exception) {
            if (cancelled) file.delete() else listener.onError()
        } finally {
            done()
        }
    }
}
