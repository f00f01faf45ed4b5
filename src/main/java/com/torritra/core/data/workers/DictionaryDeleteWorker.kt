/*
 * Runs as a WorkManager job that deletes a dictionary through the repository by language and
 * integer key.
 */
package com.torritra.core.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torritra.core.data.repository.DictionaryRepository

class DictionaryDeleteWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val dictionaryRepository: DictionaryRepository,
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        return if (runAttemptCount > 3) {
            Result.failure()
        } else {
            try {
                val language: String = this.inputData.getString("language") ?: return Result.failure()
                // Reads the key "pk", whereas the add worker reads "id"; if the key is absent, the
                // value is 0.
                val pk = inputData.getInt("pk", 0)
                dictionaryRepository.deleteDictionary(pk = pk, language = language)
                Result.success()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                // Any exception from the delete asks WorkManager to retry, until the attempt cap
                // above ends the job.
                Result.retry()
            }
        }
    }
}
