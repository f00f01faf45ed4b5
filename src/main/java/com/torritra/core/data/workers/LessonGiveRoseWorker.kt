/*
 * Background job that gives a rose to one lesson through the repository, using the language and
 * lesson id from input data, with a limited number of retries.
 */
package com.torritra.core.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torritra.core.data.repository.LessonRepository

class LessonGiveRoseWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
    lateinit var lessonRepository: LessonRepository
    override suspend fun doWork(): Result {
        // runAttemptCount starts at 0, so giveRose is tried at most four times and the fifth run
        // fails without calling it.
        if (runAttemptCount > 3) {
            return Result.failure()
        }

        return try {
            val languageCode = inputData.getString("language")
                ?: return Result.failure()
            val lessonId = inputData.getInt("lessonId", 0)

            lessonRepository.giveRose(
                lessonId = lessonId,
                languageCode = languageCode
            )

            Result.success()
        } catch (t: Throwable) {
            // Any throw, including an unset lessonRepository, schedules another attempt.
            Result.retry()
        }
    }
}
