package com.torritra.core.data.repository

import com.torritra.core.model.language.DictionaryLocale
import com.torritra.core.model.language.Language
import com.torritra.core.model.language.LanguageStudyStats
import com.torritra.core.model.language.LanguageToLearn
import com.torritra.core.token.GrammarTagsData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The languages that the user learns, with their settings, and the active one among them. */
interface LanguageRepository {
    fun observeLanguages(): Flow<List<Language>>
    /** The active language; null while the user's languages hold none of that code. */
    fun observeActiveLanguage(): Flow<Language?>
    suspend fun activeLanguageCode(): String
    /** Fetches the user's languages again. */
    suspend fun refresh()
    /** Fetches the user's languages unless they are here already. */
    suspend fun load()
    /** How often the user gets the language's term of the day by email. */
    suspend fun updateEmailNotifications(language: String, lotd: String)
    /** Which levels' lessons the library suggests, one flag a level. */
    suspend fun updateFeedLevels(language: String, levels: List<String>)
    /** How many cards the user reviews a day. */
    suspend fun updateRepetitionLingqs(repetitionLingqs: Int, language: String)
    suspend fun updateTopics(language: String, topics: Set<String>)
    /** The daily goal that the user sets for the language, by the goal's name. */
    suspend fun updateDailyGoal(language: String, goal: String)
    /** The onboarding's name for the daily goal: how intensely the user learns the language. */
    suspend fun updateLanguageIntensity(languageCode: String, intensity: String) = updateDailyGoal(languageCode, intensity)
    /** The locales that sentences and meanings can be translated into: all the server's languages. */
    fun getDictionaryLocales(): Flow<List<DictionaryLocale>>
    /** Every language that the app offers to learn. */
    fun observeLearnLanguages(): Flow<List<LanguageToLearn>>
    /** Makes [code] one of the user's languages, until the server lists it. */
    suspend fun setLearnLanguage(code: String, learnLanguage: LanguageToLearn)

    // Notification settings
    /** The user's language of [code]; null while the user's languages hold none of it. */
    fun observeLanguage(code: String): Flow<Language?>
    /** Turns the language's term of the day by email on or off. */
    suspend fun updateEmailNotification(language: String, enabled: Boolean)
    /** Turns the language's term of the day on the site on or off. */
    suspend fun updateSiteNotification(language: String, enabled: Boolean)

    // The library
    /** Fetches the user's languages again, whose settings hold the language's topics. */
    suspend fun refreshTopics(language: String) = refresh()
    /** The study stats (streak, daily scores, known words) of the user's active language. */
    fun stats(userId: Int): Flow<LanguageStudyStats?> = observeActiveLanguage().map { it?.studyStats }
    fun observeStudyStats(languageCode: String): Flow<LanguageStudyStats?> = observeLanguage(languageCode).map { it?.studyStats }

    // The playlists tab
    /** Makes [code] the active language, in the stored profile and on the server. */
    suspend fun setActiveLanguage(code: String)

    // The vocabulary filters
    /** The tags that the cards of [language] take, as last refreshed, and each change; null before. */
    fun getGrammarTags(language: String): Flow<GrammarTagsData?>
    suspend fun refreshGrammarTags(language: String)
    fun getLanguage(code: String): Flow<Language?> = observeLanguage(code)
}
