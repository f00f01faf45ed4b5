/*
 * Runs as a WorkManager job that decodes a JSON hint-update request with Moshi and passes it, with
 * an integer id, to the translation repository. Decoding runs on the injected dispatcher, and the
 * update runs afterwards in the worker's own coroutine.
 */
package com.torritra.core.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torritra.core.network.requests.RequestHintUpdate
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import com.torritra.core.data.repository.TranslationRepository

class HintUpdateWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val tokenDataRepository: TranslationRepository,
    private val dispatcher: CoroutineDispatcher,
    private val moshi: Moshi,
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        // Attempts 0 to 3 run; from the fifth attempt on, the job fails without doing any work.
        return if (runAttemptCount > 3) {
            Result.failure()
        } else {
            try {
                val id: Int = this.inputData.getInt("id", 0)
                val data: String = this.inputData.getString("data") ?: return Result.failure()
                // Parse the serialized request off the worker's thread
                withContext(dispatcher) {
                    moshi.adapter(RequestHintUpdate::class.java).fromJson(data)
                }?.let {
                    tokenDataRepository.updateHint(id, it)
                }
                Result.success()
            } catch (throwable: Throwable) {
                // Exceptions, including those Moshi throws on malformed JSON, lead to a retry
                // without being logged.
                Result.retry()
            }
        }
    }
}
