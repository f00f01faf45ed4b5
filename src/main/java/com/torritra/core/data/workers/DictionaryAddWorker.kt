/*
 * Runs as a WorkManager job that adds a dictionary through the repository, using the language and
 * integer key from the work input.
 */
package com.torritra.core.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torritra.core.data.repository.DictionaryRepository

class DictionaryAddWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val dictionaryRepository: DictionaryRepository
) :
    CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        // runAttemptCount starts at 0, so attempts 0 to 3 do the work, and from the fifth attempt
        // on the job fails at once.
        return if (runAttemptCount > 3) {
            Result.failure()
        } else {
            try {
                // A missing language ends the job with a permanent failure, not a retry.
                val language: String = this.inputData.getString("language") ?: return Result.failure()
                val pk = inputData.getInt("id", 0)
                dictionaryRepository.addDictionary(pk = pk, language = language)
                Result.success()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                Result.retry()
            }
        }
    }
}
