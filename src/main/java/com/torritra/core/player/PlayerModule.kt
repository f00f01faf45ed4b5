/*
 * Creates one app-wide instance each of the audio player and the player status delegate in Hilt's
 * singleton component. Both providers take the shared coroutine scope and IO dispatcher from the
 * graph and pass them on, with the stores and repositories they need, to their implementations.
 */
package com.torritra.core.player

import android.content.Context
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.datastore.UtilStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/** The app's audio player (text to speech and lesson audio) and the player status that the screens share. */
@Module
@InstallIn(SingletonComponent::class)
object PlayerModule {
    @Provides
    @Singleton
    fun audioPlayer(
        @ApplicationContext context: Context,
        scope: CoroutineScope,
        ioDispatcher: CoroutineDispatcher,
        ttsRepository: TtsRepository,
        lessonRepository: LessonRepository,
        preferenceStore: PreferenceStore,
        profileStore: ProfileStore,
    ): AudioPlayer = TtsControllerImpl(context, scope, Dispatchers.Main, ioDispatcher, ttsRepository, lessonRepository, preferenceStore, profileStore)

    /**
     * Unlike the audio player, this implementation is given no main dispatcher. Every caller
     * shares one instance.
     */
    @Provides
    @Singleton
    fun playerStatus(
        scope: CoroutineScope,
        ioDispatcher: CoroutineDispatcher,
        utilStore: UtilStore,
        lessonRepository: LessonRepository,
    ): PlayerStatusViewModelDelegate = PlayerStatusViewModelDelegateImpl(scope, ioDispatcher, utilStore, lessonRepository)
}
