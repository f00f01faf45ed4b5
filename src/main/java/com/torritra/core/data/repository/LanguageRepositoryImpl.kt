/*
 * Keeps the user's languages in memory while the app runs, and binds this repository as the
 * LanguageRepository. Each setting update sends the change to the server, then puts the language
 * it answers with in place of the one with the same code. The active language is matched by code
 * from the stored profile, not kept here. Until refresh or load has run once, observers of the
 * languages get nothing.
 */
package com.torritra.core.data.repository

import com.torritra.core.database.entity.LanguageContextEntity
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.language.LanguageContextNotification
import com.torritra.core.model.language.DictionaryLocale
import com.torritra.core.model.language.Language
import com.torritra.core.model.language.LanguageToLearn
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestLanguageContextEmailNotification
import com.torritra.core.network.requests.RequestLanguageContextNotification
import com.torritra.core.network.requests.RequestLanguageContextRepetitionLingqsNotification
import com.torritra.core.network.requests.RequestLanguageContextSiteNotification
import com.torritra.core.network.requests.RequestUserUpdate
import com.torritra.core.token.GrammarTagsData
import dagger.Binds
import dagger.Lazy
import dao.LanguageContextDao
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * The user's languages (their language contexts on the server), kept while the app runs; each
 * update stores the language that the server answers with. The active language is the profile's.
 */
@Singleton
class LanguageRepositoryImpl @Inject constructor(
    private val api: ApiService,
    private val profileStore: ProfileStore,
    private val languageContextDao: LanguageContextDao,
) : LanguageRepository {
    /** The cards' tags, that [getGrammarTags] gives. */
    @Inject
    lateinit var tokenRepository: Lazy<TokenRepository>

    /**
     * Null means the languages were never fetched. Both load and filterNotNull rely on this, so an
     * empty list still counts as fetched.
     */
    private val languages = MutableStateFlow<List<Language>?>(null)

    override fun observeLanguages(): Flow<List<Language>> = languages.filterNotNull()

    /**
     * Emits again when either the list or the profile changes. If the profile holds "fr" but the
     * list has only "es", it emits null.
     */
    override fun observeActiveLanguage(): Flow<Language?> =
        combine(observeLanguages(), profileStore.profile()) { list, profile -> list.firstOrNull { it.code == profile.language } }

    /**
     * Read from the profile store, so it can name a language that observeActiveLanguage still maps
     * to null.
     */
    override suspend fun activeLanguageCode(): String = profileStore.activeLanguage()

    /**
     * The Lazy token repository is only resolved when this is first called.
     */
    override fun getGrammarTags(language: String): Flow<GrammarTagsData?> = tokenRepository.get().observeLanguageTags(language)

    override suspend fun refreshGrammarTags(language: String) = tokenRepository.get().syncLanguageTags(language)

    /**
     * Nothing is published if the fetch throws. The list is handed to userLanguagesBlock before
     * the flow is set, so a failure there also leaves the flow unchanged.
     */
    override suspend fun refresh() {
        val list = api.userLanguages()
        userLanguagesBlock(ArrayList(list.map { it.contextEntity() }), languageContextDao)
        languages.value = list
    }

    /**
     * Fetches only when the languages were never fetched. A fetched empty list is not fetched
     * again.
     */
    override suspend fun load() {
        if (languages.value == null) refresh()
    }

    override suspend fun updateEmailNotifications(language: String, lotd: String) = store(
        api.updateEmailNotifications(
            language,
            RequestLanguageContextEmailNotification().apply { emailNotifications = RequestLanguageContextNotification(lotd) },
        ),
    )

    /**
     * Feed levels, topics and the daily goal all go through the same context update, each under
     * its own key ("feedLevels", "tags", "intense").
     */
    override suspend fun updateFeedLevels(language: String, levels: List<String>) =
        store(api.updateLanguageContext(language, mapOf("feedLevels" to levels)))

    override suspend fun updateRepetitionLingqs(repetitionLingqs: Int, language: String) = store(
        api.updateRepetitionLingqs(
            language,
            RequestLanguageContextRepetitionLingqsNotification().apply { this.repetitionLingqs = repetitionLingqs },
        ),
    )

    override suspend fun updateTopics(language: String, topics: Set<String>) =
        store(api.updateLanguageContext(language, mapOf("tags" to topics.toList())))

    override suspend fun updateDailyGoal(language: String, goal: String) =
        store(api.updateLanguageContext(language, mapOf("intense" to goal)))

    override fun observeLearnLanguages(): Flow<List<LanguageToLearn>> = flow {
        emit(api.languages().map { LanguageToLearn(it.code, it.supported, it.title) })
    }

    /**
     * Adds nothing if the languages were never fetched or the code is already there. For example,
     * [es] with "fr" gives [es, fr].
     */
    override suspend fun setLearnLanguage(code: String, learnLanguage: LanguageToLearn) {
        languages.update { list ->
            if (list == null || list.any { it.code == code }) list
            else list + Language(code = code, supported = learnLanguage.supported, title = learnLanguage.title, studyStats = null, intense = null)
        }
        // Runs even when nothing was added, and with an empty list while the languages were never
        // fetched.
        updateUserLanguagesBlock(ArrayList(languages.value.orEmpty().map { it.contextEntity() }), languageContextDao)
    }

    /** The language as a language context, which the device keeps by its code. */
    private fun Language.contextEntity() = LanguageContextEntity(
        code = code, pk = pk, url = url, repetitionLingQs = repetitionLingQs, lotdDates = lotdDates,
        emailNotifications = LanguageContextNotification(emailLotd.orEmpty()), siteNotifications = LanguageContextNotification(siteLotd.orEmpty()),
        intense = intense, streakDays = streakDays, tags = tags, supported = supported, title = title, lastUsed = lastUsed,
        knownWords = knownWords, grammarResourceSlug = grammarResourceSlug, feedLevels = feedLevels,
    )

    /**
     * Replaces only by matching code. A language whose code is not in the list is dropped, and a
     * list that was never fetched stays null.
     */
    private fun store(language: Language) {
        languages.update { list -> list?.map { if (it.code == language.code) language else it } }
    }

    override fun getDictionaryLocales(): Flow<List<DictionaryLocale>> = flow {
        emit(api.languages().map { DictionaryLocale(it.code, it.title) })
    }

    override fun observeLanguage(code: String): Flow<Language?> =
        observeLanguages().map { list -> list.firstOrNull { it.code == code } }

    /**
     * Turns the flag into the "on"/"off" value that updateEmailNotifications sends, so the answer
     * is stored the same way.
     */
    override suspend fun updateEmailNotification(language: String, enabled: Boolean) =
        updateEmailNotifications(language, if (enabled) "on" else "off")

    override suspend fun updateSiteNotification(language: String, enabled: Boolean) = store(
        api.updateSiteNotifications(
            language,
            RequestLanguageContextSiteNotification().apply { siteNotifications = RequestLanguageContextNotification(if (enabled) "on" else "off") },
        ),
    )

    /**
     * The profile is written first, so observeActiveLanguage follows at once. The server update
     * comes after, and any failure there is swallowed.
     */
    override suspend fun setActiveLanguage(code: String) {
        profileStore.updateProfile(profileStore.profile().first().copy(language = code))
        // The server hears of it when it can; the app goes on with the language kept.
        runCatching { api.updateProfile(RequestUserUpdate().apply { activeLanguage = code }) }
    }
}

/**
 * Lets Hilt hand out the singleton LanguageRepositoryImpl wherever a LanguageRepository is
 * injected.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class LanguageRepositoryModule {
    @Binds
    abstract fun languageRepository(repository: LanguageRepositoryImpl): LanguageRepository
}
