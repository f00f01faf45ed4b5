package com.torritra.core.data.workers

import androidx.work.Constraints
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.squareup.moshi.Moshi
import com.torritra.core.model.user.ProfileSettings
import com.torritra.core.network.requests.RequestHintUpdate

// What the app sends to the server in the background: each change is queued with the input keys
// that its worker reads, and runs once the device is online (again, after a failure).

private inline fun <reified W : ListenableWorker> WorkManager.enqueueWork(vararg input: Pair<String, Any?>): Operation =
    enqueue(
        OneTimeWorkRequestBuilder<W>()
            .setInputData(workDataOf(*input))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build(),
    )

fun WorkManager.addDictionary(pk: Int, language: String) =
    enqueueWork<DictionaryAddWorker>("id" to pk, "language" to language)

fun WorkManager.deleteDictionary(pk: Int, language: String) =
    enqueueWork<DictionaryDeleteWorker>("pk" to pk, "language" to language)

fun WorkManager.updateHint(id: Int, request: RequestHintUpdate, moshi: Moshi) =
    enqueueWork<HintUpdateWorker>("id" to id, "data" to moshi.adapter(RequestHintUpdate::class.java).toJson(request))

fun WorkManager.updateEmailNotifications(language: String, lotd: String) =
    enqueueWork<LanguageEmailNotificationUpdateWorker>("language" to language, "lotd" to lotd)

fun WorkManager.updateFeedLevels(language: String, levels: List<String>) =
    enqueueWork<LanguageFeedLevelUpdateWorker>("language" to language, "levels" to levels.toTypedArray())

fun WorkManager.updateRepetitionLingqs(language: String, repetitionLingqs: Int) =
    enqueueWork<LanguageRepetitionLingqsUpdateWorker>("language" to language, "repetitionLingqs" to repetitionLingqs)

fun WorkManager.updateTopics(language: String, topics: Set<String>) =
    enqueueWork<LanguageTopicsUpdateWorker>("language" to language, "topics" to topics.toTypedArray())

fun WorkManager.addLessonToFavorites(lessonId: Int, language: String) =
    enqueueWork<LessonAddFavoriteWorker>("lessonId" to lessonId, "language" to language)

fun WorkManager.completeLesson(lessonId: Int, language: String) =
    enqueueWork<LessonCompleteWorker>("lessonId" to lessonId, "language" to language)

fun WorkManager.giveRose(lessonId: Int, language: String) =
    enqueueWork<LessonGiveRoseWorker>("lessonId" to lessonId, "language" to language)

fun WorkManager.updateProfileSettings(settings: ProfileSettings, moshi: Moshi) =
    enqueueWork<ProfileSettingsUpdateWorker>("settings" to moshi.adapter(ProfileSettings::class.java).toJson(settings))

/** Marks the lesson's words as ignored. */
fun WorkManager.ignoreWords(language: String, lessonId: Int, wordIds: List<Int>) =
    enqueueWork<WordUpdateIgnoreStatusWorker>("language" to language, "lessonId" to lessonId, "wordIds" to wordIds.toIntArray())
