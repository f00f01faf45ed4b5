/*
 * Runs as a WorkManager background job that reads a JSON profile-settings string from its input
 * data, decodes it with Moshi on the injected dispatcher, and hands the result to the profile
 * repository. Missing input ends the work as a failure, and a thrown error asks for a retry.
 */
package com.torritra.core.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.torritra.core.model.user.ProfileSettings
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import com.torritra.core.data.repository.ProfileRepository

class ProfileSettingsUpdateWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val profileRepository: ProfileRepository,
    private val dispatcher: CoroutineDispatcher,
    private val moshi: Moshi,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // runAttemptCount is 0 on the first run, so the fifth run (count 4) fails outright instead
        // of retrying again.
        if (runAttemptCount > 3) return Result.failure()
        return try {
            // Missing input can never succeed, so it fails outright and is not retried.
            val settingsString = inputData.getString("settings") ?: return Result.failure()
            val settings = withContext(dispatcher) {
                moshi.adapter(ProfileSettings::class.java).fromJson(settingsString)
            }
            // A null decode result still ends in success, with no repository update.
            if (settings != null) profileRepository.updateProfileSettings(settings)
            Result.success()
        } catch (e: Throwable) {
            e.printStackTrace()
            // Decode and repository errors both land here and are retried until the attempt limit
            // at the top.
            Result.retry()
        }
    }
}
