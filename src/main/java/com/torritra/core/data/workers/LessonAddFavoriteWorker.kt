/*
 * Background job that adds a lesson to favorites for the input language, retrying whenever the
 * call throws.
 */
package com.torritra.core.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torritra.core.data.repository.PlaylistRepository

class LessonAddFavoriteWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    val playlistRepository: PlaylistRepository
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        // The count starts at 0, so four runs do the work and the fifth fails.
        if (runAttemptCount > 3) {
            return Result.failure()
        }
        return try {
            // A missing language fails at once instead of retrying.
            val lang = inputData.getString("language") ?: return Result.failure()
            val lessonId = inputData.getInt("lessonId", 0)
            playlistRepository.addLessonToFavorites(lessonId, lang)
            Result.success()
        } catch (e: Throwable) {
            Result.retry()
        }
    }
}
