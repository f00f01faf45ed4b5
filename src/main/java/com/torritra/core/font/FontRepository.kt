/*
 * Downloads one font at a time through the API and publishes its progress on a single state flow.
 * downloadFont sets the state to Finished at 0 while the request runs. It then sets it to
 * Downloading once the file is written, or back to Idle if anything fails. The font extension
 * reads the font out of any state.
 */
package com.torritra.core.font

import android.content.Context
import com.torritra.core.download.DownloadState
import com.torritra.core.network.ApiService
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/** Downloads the reader's fonts from the server into the app's files (`fonts/<title>.ttf`). */
@Singleton
class FontRepository @Inject constructor(
    private val api: ApiService,
    @ApplicationContext private val context: Context,
) {
    /**
     * There is one state for every font, so downloading a font replaces the state of the previous
     * one; it starts out idle on Rubik.
     */
    private val state = MutableStateFlow<DownloadState<ReaderFont>>(DownloadState.Idle(ReaderFont.Rubik))

    fun downloadState(): Flow<DownloadState<ReaderFont>> = state

    fun fontFile(font: ReaderFont) = File(context.filesDir, "fonts/${font.title}.ttf")

    /** Downloads [font], unless it is there already; a failed download leaves it idle. */
    suspend fun downloadFont(font: ReaderFont) {
        // An existing file returns before the state changes, so the state keeps whatever it last
        // held.
        if (fontFile(font).isFile) return
        state.value = DownloadState.Finished(0, font)
        state.value = runCatching {
            // The whole body is read before any writing, so a failed request leaves no file
            // behind.
            val bytes = api.font(font.title).bytes()
            withContext(Dispatchers.IO) { fontFile(font).apply { parentFile?.mkdirs() }.writeBytes(bytes) }
            DownloadState.Downloading(font)
        }.getOrElse {
            // runCatching also catches cancellation, so the state is reset to Idle and the
            // exception is rethrown to keep the coroutine cancelled.
            if (it is CancellationException) {
                state.value = DownloadState.Idle(font)
                throw it
            }
            DownloadState.Idle(font)
        }
    }
}

/** The font of a font's download. */
val DownloadState<ReaderFont>.font: ReaderFont
    get() = when (this) {
        is DownloadState.Idle -> download
        is DownloadState.Downloading -> download
        is DownloadState.Finished -> download
    }
