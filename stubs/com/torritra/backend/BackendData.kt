// Part of the backend stand-in (BackendServer): the shape of its starting content, as
// stubs/backend-data.json holds it.
package com.torritra.backend

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File

internal val json: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

class BackendData(
    val user: DataUser,
    val users: List<DataUser> = emptyList(),
    val languages: List<DataLanguage>,
    val shelves: List<DataShelf> = emptyList(),
    var courses: List<DataCourse> = emptyList(),
    val meanings: List<DataMeaning> = emptyList(),
    val dictionaries: List<DataDictionary> = emptyList(),
    val challenges: List<DataChallenge> = emptyList(),
    val milestones: List<DataMilestone> = emptyList(),
    val notifications: List<DataNotification> = emptyList(),
    val notices: List<DataNotice> = emptyList(),
    val referrals: List<DataReferral> = emptyList(),
    /** Each language's text-to-speech voices, as the server lists them. */
    val voices: Map<String, List<Map<String, Any?>>> = emptyMap(),
) {
    companion object {
        fun load(file: File): BackendData = json.adapter(BackendData::class.java).fromJson(file.readText())!!
    }
}

class DataUser(
    val id: Int,
    val username: String,
    val email: String? = null,
    val key: String? = null,
    val firstName: String = "",
    val lastName: String = "",
    val photo: String = "",
    val role: String? = null,
    val activeLanguage: String = "",
    val dictionaryLocale: String = "en",
    val dailyGoal: Int = 50,
    val languages: List<String> = emptyList(),
    val tier: Map<String, Any?> = emptyMap(),
    val settings: Map<String, Any?> = emptyMap(),
)

class DataLanguage(val code: String, val title: String, val supported: Boolean = true)

/** source: "taken" (the user's own), "tag" (items with the tag) or "popular" (most roses). */
class DataShelf(
    val id: Int,
    val code: String,
    val title: String,
    val display: String,
    val source: String,
    val tag: String? = null,
)

class DataCourse(
    val id: Int,
    val language: String,
    val title: String,
    val description: String = "",
    val level: String = "",
    val tags: List<String> = emptyList(),
    val sharedBy: Int? = null,
    val owner: Int? = null,
    val roses: Int = 0,
    var lessons: List<DataLesson> = emptyList(),
)

/** translations: one English line for each sentence of the text, in order. */
class DataLesson(
    val id: Int,
    val title: String,
    val text: String,
    val roses: Int = 0,
    val tags: List<String> = emptyList(),
    val translations: List<String> = emptyList(),
    /** Coins that the lesson costs when it isn't the user's yet; 0 when it is free. */
    val price: Int = 0,
    /** The lesson's simplified version, if it has one. */
    val simplifiedTo: Int? = null,
)

class DataMeaning(
    val language: String,
    val term: String,
    val locale: String,
    val text: String,
    val popularity: Int = 0,
    val creator: Int? = null,
)

class DataDictionary(val id: Int, val language: String, val name: String, val langTo: String, val url: String)

/** metric: the activity that scores ("knownWords", "readWords", "earnedCoins", ...). */
class DataChallenge(
    val id: Int,
    val code: String,
    val title: String,
    val challengeType: String,
    val language: String? = null,
    val metric: String,
    val goal: Int,
    val startDay: Int,
    val endDay: Int,
    val description: String = "",
    val books: List<Int> = emptyList(),
    val participants: List<DataParticipant> = emptyList(),
)

class DataParticipant(val user: Int, val score: Int, val book: Int? = null)

class DataMilestone(val slug: String, val name: String, val goal: Int, val stat: String)

class DataNotification(
    val id: Int,
    val language: String,
    val type: String,
    val title: String,
    val message: String,
    val daysAgo: Int,
)

class DataNotice(
    val id: Int,
    val language: String,
    val title: String,
    val noticeType: String,
    val startDay: Int,
    val endDay: Int,
)

/** Someone the user invited: [accepted] once they joined. */
class DataReferral(
    val username: String,
    val photo: String = "",
    val accepted: Boolean,
)
