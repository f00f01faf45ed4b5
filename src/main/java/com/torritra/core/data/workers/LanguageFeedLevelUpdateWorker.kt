/*
 * Background job that hands the "language" input and the "levels" string array to the repository's
 * feed-level update, as a list in stored order. It fails on missing input and retries on any
 * thrown error.
 */
package com.torritra.core.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.torritra.core.data.repository.LanguageRepository

class LanguageFeedLevelUpdateWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val languageRepository: LanguageRepository
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            // Runs numbered 0 to 3 may call the repository; the fifth run, numbered 4, fails
            // without calling it.
            if (runAttemptCount > 3) return Result.failure()
            val language = inputData.getString("language") ?: return Result.failure()
            val levels = inputData.getStringArray("levels") ?: return Result.failure()
            languageRepository.updateFeedLevels(language, levels.toList())
            return Result.success()
        } catch (e: Throwable) {
            Result.retry()
        }
    }
}
