/*
 * Background job that passes the "language" and "lotd" input strings to the repository's
 * email-notification update. Missing input ends the job as a failure, and any thrown error asks
 * for a retry.
 */
package com.torritra.core.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.torritra.core.data.repository.LanguageRepository

class LanguageEmailNotificationUpdateWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val languageRepository: LanguageRepository
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            // The attempt count starts at 0, so at most four runs reach the repository, and the
            // fifth run fails outright.
            if (runAttemptCount > 3) return Result.failure()
            val language = inputData.getString("language") ?: return Result.failure()
            val lotd = inputData.getString("lotd") ?: return Result.failure()
            languageRepository.updateEmailNotifications(language, lotd)
            return Result.success()
        } catch (e: Throwable) {
            Result.retry()
        }
    }
}
