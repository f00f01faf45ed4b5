/*
 * Runs as a WorkManager background job that sends a word-status update for one lesson through the
 * word-status repository. It reads a language, a lesson id and an array of word ids from its input
 * data. A missing language or id array ends the work as a failure, and any thrown error asks for a
 * retry.
 */
package com.torritra.core.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.torritra.core.network.requests.RequestWordsUpdate
import com.torritra.core.data.repository.WordStatusRepository

class WordUpdateIgnoreStatusWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val tokenRepository: WordStatusRepository
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // The first run has a count of 0, so retries stop after the fifth run starts (count 4).
        if (runAttemptCount > 3) return Result.failure()
        return try {
            val language = inputData.getString("language") ?: return Result.failure()
            // A missing lessonId silently becomes 0 instead of failing the work.
            val lessonId = inputData.getInt("lessonId", 0)
            val wordIdArray = inputData.getIntArray("wordIds") ?: return Result.failure()
            // Copies each id from the input array into a mutable list, keeping the same order.
            val wordIds = mutableListOf<Int>().apply {
                wordIdArray.forEach { add(it) }
            }

            val updateRequest = RequestWordsUpdate().apply {
                contentId = lessonId
                this.wordIds = wordIds
            }
            tokenRepository.updateWordsStatus(language, updateRequest)
            Result.success()
        } catch (e: Throwable) {
            // Unlike the profile worker, the error is not logged before the retry.
            Result.retry()
        }
    }
}
