/*
 * Background job that stores a repetition count for a language through the repository. It fails
 * when "language" is missing and retries on any thrown error.
 */
package com.torritra.core.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.torritra.core.data.repository.LanguageRepository

class LanguageRepetitionLingqsUpdateWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * This must be assigned before doWork runs. Otherwise reading it throws, and the catch turns
     * that into a retry.
     */
    lateinit var languageRepository: LanguageRepository

    override suspend fun doWork(): Result {
        return try {
            if (runAttemptCount > 3) return Result.failure()
            val language = inputData.getString("language") ?: return Result.failure()
            // An absent "repetitionLingqs" key gives 25 rather than a failure.
            val repetitionLingqs = inputData.getInt("repetitionLingqs", 25)
            languageRepository.updateRepetitionLingqs(repetitionLingqs, language)
            return Result.success()
        } catch (e: Throwable) {
            Result.retry()
        }
    }
}
