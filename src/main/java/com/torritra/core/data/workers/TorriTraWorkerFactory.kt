/*
 * Maps the worker class name that WorkManager asks for to a new worker, wired with the repository
 * it works through. The repositories arrive as Providers, so only the matching branch calls get(),
 * and a repository is built only when a worker that needs it is made. The two workers whose input
 * is JSON text also get the dispatcher and the Moshi instance.
 */
package com.torritra.core.data.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.squareup.moshi.Moshi
import com.torritra.core.data.repository.DictionaryRepository
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.data.repository.PlaylistRepository
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.data.repository.TranslationRepository
import com.torritra.core.data.repository.WordStatusRepository
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Makes the app's workers, each with the repository it works through (TorriTraApp hands this
 * factory to WorkManager). The repositories are made when a worker first needs them.
 */
@Singleton
class TorriTraWorkerFactory @Inject constructor(
    private val dictionaryRepository: Provider<DictionaryRepository>,
    private val translationRepository: Provider<TranslationRepository>,
    private val languageRepository: Provider<LanguageRepository>,
    private val playlistRepository: Provider<PlaylistRepository>,
    private val lessonRepository: Provider<LessonRepository>,
    private val profileRepository: Provider<ProfileRepository>,
    private val wordStatusRepository: Provider<WordStatusRepository>,
    private val dispatcher: CoroutineDispatcher,
    private val moshi: Provider<Moshi>,
) : WorkerFactory() {

    /** Null for other workers, which WorkManager then makes itself. */
    override fun createWorker(context: Context, workerClassName: String, params: WorkerParameters): ListenableWorker? =
        when (workerClassName) {
            // The match is on the fully qualified class name, which is the name WorkManager passes
            // for a request built with OneTimeWorkRequestBuilder of that class.
            DictionaryAddWorker::class.java.name -> DictionaryAddWorker(context, params, dictionaryRepository.get())
            DictionaryDeleteWorker::class.java.name -> DictionaryDeleteWorker(context, params, dictionaryRepository.get())
            // HintUpdateWorker needs Moshi because updateHintWork stores its RequestHintUpdate as
            // JSON under "data".
            HintUpdateWorker::class.java.name -> HintUpdateWorker(context, params, translationRepository.get(), dispatcher, moshi.get())
            LanguageEmailNotificationUpdateWorker::class.java.name ->
                LanguageEmailNotificationUpdateWorker(context, params, languageRepository.get())
            LanguageFeedLevelUpdateWorker::class.java.name -> LanguageFeedLevelUpdateWorker(context, params, languageRepository.get())
            // These workers take their repository through a property rather than the constructor.
            // The also block sets it before the worker is returned, so it is in place before
            // WorkManager starts the work.
            LanguageRepetitionLingqsUpdateWorker::class.java.name ->
                LanguageRepetitionLingqsUpdateWorker(context, params).also { it.languageRepository = languageRepository.get() }
            LanguageTopicsUpdateWorker::class.java.name ->
                LanguageTopicsUpdateWorker(context, params).also { it.languageRepository = languageRepository.get() }
            LessonAddFavoriteWorker::class.java.name -> LessonAddFavoriteWorker(context, params, playlistRepository.get())
            LessonCompleteWorker::class.java.name -> LessonCompleteWorker(context, params).also { it.lessonRepository = lessonRepository.get() }
            LessonGiveRoseWorker::class.java.name -> LessonGiveRoseWorker(context, params).also { it.lessonRepository = lessonRepository.get() }
            // ProfileSettingsUpdateWorker needs Moshi for the same reason:
            // updateProfileSettingsWork stores ProfileSettings as JSON under "settings".
            ProfileSettingsUpdateWorker::class.java.name ->
                ProfileSettingsUpdateWorker(context, params, profileRepository.get(), dispatcher, moshi.get())
            WordUpdateIgnoreStatusWorker::class.java.name -> WordUpdateIgnoreStatusWorker(context, params, wordStatusRepository.get())
            else -> null
        }
}
