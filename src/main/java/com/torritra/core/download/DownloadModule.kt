/*
 * Binds DownloadManagerDelegate for the whole app to one DownloadManagerDelegateImpl. Hilt builds
 * it from the app context, a coroutine scope, and the playlist, lesson and voice dependencies it
 * receives.
 */
package com.torritra.core.download

import android.content.Context
import com.torritra.core.data.domain.TtsVoicesUseCase
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.PlaylistRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope

@Module
@InstallIn(SingletonComponent::class)
object DownloadModule {
    /**
     * Singleton scope means every injection point shares one manager and its queue.
     */
    @Provides
    @Singleton
    fun downloadManager(
        @ApplicationContext context: Context,
        coroutineScope: CoroutineScope,
        playlistRepository: PlaylistRepository,
        lessonRepository: LessonRepository,
        ttsVoicesUseCase: TtsVoicesUseCase,
    ): DownloadManagerDelegate =
        DownloadManagerDelegateImpl(context, coroutineScope, playlistRepository, lessonRepository, ttsVoicesUseCase)
}
