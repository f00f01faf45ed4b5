/*
 * Background job that sends the "language" string and the "topics" array inputs to the
 * repository's topic update. It fails on missing input and retries on any thrown error.
 */
package com.torritra.core.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.torritra.core.data.repository.LanguageRepository

class LanguageTopicsUpdateWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * This has to be set before doWork. Otherwise the read throws and the job retries until the
     * attempt cap.
     */
    lateinit var languageRepository: LanguageRepository

    override suspend fun doWork(): Result {
        return try {
            if (runAttemptCount > 3) return Result.failure()
            val language = inputData.getString("language") ?: return Result.failure()
            val topics = inputData.getStringArray("topics") ?: return Result.failure()
            // toSet drops duplicates, so ["a","a","b"] reaches the repository as two topics.
            languageRepository.updateTopics(language, topics.toSet())
            return Result.success()
        } catch (e: Throwable) {
            Result.retry()
        }
    }
}
