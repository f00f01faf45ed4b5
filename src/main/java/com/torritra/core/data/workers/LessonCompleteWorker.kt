/*
 * Background job that marks a lesson complete for the input language, retrying on any thrown
 * error.
 */
package com.torritra.core.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torritra.core.data.repository.LessonRepository

class LessonCompleteWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
    /**
     * Must be assigned before doWork runs; otherwise access throws, which the catch turns into a
     * retry.
     */
    lateinit var lessonRepository: LessonRepository
    override suspend fun doWork(): Result {
        if (runAttemptCount > 3) {
            return Result.failure()
        }
        return try {
            val lang = inputData.getString("language") ?: return Result.failure()
            // A missing id becomes 0 and is still sent on.
            val lessonId = inputData.getInt("lessonId", 0)
            lessonRepository.completeLesson(lessonId, lang)
            Result.success()
        } catch (e: Throwable) {
            Result.retry()
        }
    }
}
