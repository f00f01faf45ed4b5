/*
 * Each builder packs its arguments into WorkManager Data under fixed keys and wraps them in a
 * one-time request for one worker class, which TorriTraWorkerFactory then constructs. The keys
 * here must match the keys that worker reads. Nothing is queued here: callers pass the returned
 * request to WorkManager.
 */
package com.torritra.core.data.workers

import androidx.work.Constraints
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OneTimeWorkRequest
import androidx.work.workDataOf
import com.squareup.moshi.Moshi
import com.torritra.core.model.user.ProfileSettings
import com.torritra.core.network.requests.RequestHintUpdate

// What the app sends to the server in the background: the work for each change, with the input
// keys that its worker reads, to queue with WorkManager.enqueue. It runs once the device is online
// (again, after a failure).

private inline fun <reified W : ListenableWorker> work(vararg input: Pair<String, Any?>): OneTimeWorkRequest =
    OneTimeWorkRequestBuilder<W>()
        .setInputData(workDataOf(*input))
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .build()

/**
 * The add request stores the id under "id" and the delete request stores it under "pk". Each key
 * has to match what its own worker reads.
 */
fun addDictionaryWork(pk: Int, language: String) =
    work<DictionaryAddWorker>("id" to pk, "language" to language)

fun deleteDictionaryWork(pk: Int, language: String) =
    work<DictionaryDeleteWorker>("pk" to pk, "language" to language)

/**
 * Data only holds primitives, strings and their arrays, so the request object travels as JSON
 * text. This Moshi and the one the factory gives the worker must read it the same way.
 */
fun updateHintWork(id: Int, request: RequestHintUpdate, moshi: Moshi) =
    work<HintUpdateWorker>("id" to id, "data" to moshi.adapter(RequestHintUpdate::class.java).toJson(request))

fun updateEmailNotificationsWork(language: String, lotd: String) =
    work<LanguageEmailNotificationUpdateWorker>("language" to language, "lotd" to lotd)

/**
 * workDataOf rejects a List value, so the levels go in as a String array. An empty list gives an
 * empty array.
 */
fun updateFeedLevelsWork(language: String, levels: List<String>) =
    work<LanguageFeedLevelUpdateWorker>("language" to language, "levels" to levels.toTypedArray())

fun updateRepetitionLingqsWork(language: String, repetitionLingqs: Int) =
    work<LanguageRepetitionLingqsUpdateWorker>("language" to language, "repetitionLingqs" to repetitionLingqs)

/**
 * The array follows the set's iteration order.
 */
fun updateTopicsWork(language: String, topics: Set<String>) =
    work<LanguageTopicsUpdateWorker>("language" to language, "topics" to topics.toTypedArray())

fun addLessonToFavoritesWork(lessonId: Int, language: String) =
    work<LessonAddFavoriteWorker>("lessonId" to lessonId, "language" to language)

fun completeLessonWork(lessonId: Int, language: String) =
    work<LessonCompleteWorker>("lessonId" to lessonId, "language" to language)

fun giveRoseWork(lessonId: Int, language: String) =
    work<LessonGiveRoseWorker>("lessonId" to lessonId, "language" to language)

fun updateProfileSettingsWork(settings: ProfileSettings, moshi: Moshi) =
    work<ProfileSettingsUpdateWorker>("settings" to moshi.adapter(ProfileSettings::class.java).toJson(settings))

/** Marks the lesson's words as ignored. */
fun ignoreWordsWork(language: String, lessonId: Int, wordIds: List<Int>) =
    work<WordUpdateIgnoreStatusWorker>("language" to language, "lessonId" to lessonId, "wordIds" to wordIds.toIntArray())
