/*
 * Keeps the app's small state in one preferences file, each value as a JSON string under its own
 * key. Every read is a cold flow that collects the store's data anew and passes each snapshot to a
 * mapper built with this store. The mapper reads the matching key and decodes it with the shared
 * Moshi instance. Every write runs one edit transaction that hands the mutable preferences and
 * this store to a setter. The mappers and setters reach the keys and Moshi through this instance,
 * so those members are internal rather than private.
 */
package com.torritra.core.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.squareup.moshi.Moshi
import com.torritra.core.model.lesson.LessonBookmark
import com.torritra.core.model.library.LibrarySearchQuery
import com.torritra.core.model.milestones.DailyGoalMet
import com.torritra.core.model.onboarding.RatingController
import com.torritra.core.model.vocabulary.VocabularySearchQuery
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/**
 * Declared at top level so the delegate's single DataStore serves the whole process; DataStore
 * allows only one active instance per file.
 */
private val Context.utilDataStore by preferencesDataStore(name = "util_store")

/**
 * App state on DataStore preferences, each value one JSON string; the mappers and edit steps
 * beside this class read and write them.
 */
@Singleton
class UtilStoreImpl internal constructor(
    private val dataStore: DataStore<Preferences>,
) : UtilStore {
    // Hilt builds the store from the app context through this constructor, while the internal
    // primary constructor accepts any DataStore, so code in this module can pass in another one.
    @Inject
    constructor(@ApplicationContext context: Context) : this(context.utilDataStore.editedOnIo())

    // The mappers and setters decode and encode every stored JSON value with this instance.
    internal val moshi: Moshi = storeMoshi

    // Each key names one stored JSON string; renaming a key leaves the values stored under the old
    // name unread.
    internal val audioProgressKey = stringPreferencesKey("audio_progress")
    internal val promoBannersKey = stringPreferencesKey("promo_banners")
    internal val ratingControllerKey = stringPreferencesKey("rating_controller")
    internal val dailyGoalMetKey = stringPreferencesKey("daily_goal_met")
    internal val lessonsPageBookmarkKey = stringPreferencesKey("lessons_page_bookmark")
    internal val popularMeaningsLocaleKey = stringPreferencesKey("popular_meanings_locale")
    internal val selectedPlaylistsKey = stringPreferencesKey("selected_playlists")
    internal val streakRepairKey = stringPreferencesKey("streak_repair")
    internal val unreadNotificationsKey = stringPreferencesKey("unread_notifications")
    internal val vocabularyPagesCountKey = stringPreferencesKey("vocabulary_pages_count")
    internal val searchQueryKey = stringPreferencesKey("search_query")
    internal val vocabularySearchQueryKey = stringPreferencesKey("vocabulary_search_query")

    /** A flow that hands each preferences snapshot to the mapper [make] builds. */
    private fun <T> mapped(make: (FlowCollector<T>) -> FlowCollector<Preferences>): Flow<T> =
        flow { dataStore.data.collect(make(this)) }

    // Inside the lambda `this` is the store, so the mapper gets the downstream collector and this
    // instance; a new mapper is built on every collect.
    override fun observeTrackSeconds(): Flow<Map<Int, Int>> = mapped { AudioProgressMapper(it, this) }
    override suspend fun saveTrackSeconds(trackSeconds: Map<Int, Int>) {
        // edit applies the setter as one atomic read-modify-write and returns once the change is
        // written, after which open flows receive the new snapshot.
        dataStore.edit { it.setAudioProgress(this, trackSeconds) }
    }

    // Unlike the other reads this is a property, built once with the store, but it stays cold:
    // each collector still gets its own mapper and upstream collection.
    override val flags: Flow<Map<String, Boolean>> = mapped { PromoBannersMapper(it, this) }
    override suspend fun saveFlags(flags: Map<String, Boolean>) {
        dataStore.edit { it.setPromoBanners(this, flags) }
    }

    override fun ratingControllerFlow(): Flow<RatingController> = mapped { RatingControllerMapper(it, this) }
    override suspend fun updateRatingController(controller: RatingController) {
        dataStore.edit { it.setRatingController(this, controller) }
    }

    override fun dailyGoalMet(): Flow<Map<String, DailyGoalMet?>> = mapped { DailyGoalMetMapper(it, this) }
    override suspend fun saveDailyGoalMet(dailyGoalMet: Map<String, DailyGoalMet?>) {
        dataStore.edit { it.setDailyGoalMet(this, dailyGoalMet) }
    }

    override fun lessonsPageBookmarks(): Flow<Map<Int, LessonBookmark?>> =
        mapped { LessonsPageBookmarkMapper(it, this) }
    override suspend fun saveLessonsPageBookmarks(bookmarks: Map<Int, LessonBookmark?>) {
        dataStore.edit { it.setLessonsPageBookmark(this, bookmarks) }
    }

    override fun popularMeaningsLocales(): Flow<Map<String, String?>> =
        mapped { PopularMeaningsLocaleMapper(it, this) }
    // Takes non-null locales, although the matching flow gives nullable values.
    override suspend fun savePopularMeaningsLocales(locales: Map<String, String>) {
        dataStore.edit { it.setPopularMeaningsLocaleForLanguage(this, locales) }
    }

    override fun selectedPlaylists(): Flow<Map<String, String?>> = mapped { SelectedPlaylistsMapper(it, this) }
    override suspend fun saveSelectedPlaylists(selectedPlaylists: Map<String, String>) {
        dataStore.edit { it.setSelectedPlaylists(this, selectedPlaylists) }
    }

    override fun streakRepair(): Flow<Map<String, String>> = mapped { StreakRepairMapper(it, this) }
    override suspend fun saveStreakRepair(streakRepair: Map<String, String>) {
        dataStore.edit { it.setStreakRepair(this, streakRepair) }
    }

    override fun unreadNotifications(): Flow<Map<String, Int>> = mapped { UnreadNotificationsMapper(it, this) }
    override suspend fun saveUnreadNotifications(unreadNotifications: Map<String, Int>) {
        dataStore.edit { it.setUnreadNotifications(this, unreadNotifications) }
    }

    override fun vocabularyPagesCount(): Flow<Map<String, Int>> = mapped { VocabularyPagesCountMapper(it, this) }
    override suspend fun saveVocabularyPagesCount(pagesCount: Map<String, Int>) {
        dataStore.edit { it.setVocabularyPagesCount(this, pagesCount) }
    }

    // observeSettings in the interface wraps this flow without collecting it.
    override fun searchQueries(): Flow<Map<String, LibrarySearchQuery?>> = mapped { SearchQueryMapper(it, this) }
    override suspend fun saveSearchQueries(searchQueries: Map<String, LibrarySearchQuery?>) {
        dataStore.edit { it.setSearchQuery(this, searchQueries) }
    }

    override fun vocabularySearchQueries(): Flow<Map<String, VocabularySearchQuery?>> =
        mapped { VocabularySearchQueryMapper(it, this) }
    override suspend fun saveVocabularySearchQueries(searchQueries: Map<String, VocabularySearchQuery?>) {
        dataStore.edit { it.setVocabularySearchQuery(this, searchQueries) }
    }

    // Removes every key of the util_store file in one edit, so each open flow emits a snapshot
    // holding none of the values.
    override suspend fun clearUtilStore() {
        dataStore.edit { it.clear() }
    }
}
