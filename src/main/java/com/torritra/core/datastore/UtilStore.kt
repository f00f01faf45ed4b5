package com.torritra.core.datastore

import com.torritra.core.model.lesson.LessonBookmark
import com.torritra.core.model.library.LibrarySearchQuery
import com.torritra.core.model.milestones.DailyGoalMet
import com.torritra.core.model.onboarding.RatingController
import com.torritra.core.model.vocabulary.VocabularySearchQuery
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Small app state kept between runs: audio positions, bookmarks, banners, the rating prompt,
 * unread counts and saved queries. Each value is one map that is written whole.
 */
interface UtilStore {
    /** Seconds played per track id. */
    fun observeTrackSeconds(): Flow<Map<Int, Int>>
    suspend fun saveTrackSeconds(trackSeconds: Map<Int, Int>)
    /** Promo banner flags by name. */
    val flags: Flow<Map<String, Boolean>>
    suspend fun saveFlags(flags: Map<String, Boolean>)
    fun ratingControllerFlow(): Flow<RatingController>
    suspend fun updateRatingController(controller: RatingController)
    fun dailyGoalMet(): Flow<Map<String, DailyGoalMet?>>
    suspend fun saveDailyGoalMet(dailyGoalMet: Map<String, DailyGoalMet?>)
    /** The page bookmark per lesson id. */
    fun lessonsPageBookmarks(): Flow<Map<Int, LessonBookmark?>>
    suspend fun saveLessonsPageBookmarks(bookmarks: Map<Int, LessonBookmark?>)
    fun popularMeaningsLocales(): Flow<Map<String, String?>>
    suspend fun savePopularMeaningsLocales(locales: Map<String, String>)
    fun selectedPlaylists(): Flow<Map<String, String?>>
    suspend fun saveSelectedPlaylists(selectedPlaylists: Map<String, String>)
    fun streakRepair(): Flow<Map<String, String>>
    suspend fun saveStreakRepair(streakRepair: Map<String, String>)
    fun unreadNotifications(): Flow<Map<String, Int>>
    suspend fun saveUnreadNotifications(unreadNotifications: Map<String, Int>)
    fun vocabularyPagesCount(): Flow<Map<String, Int>>
    suspend fun saveVocabularyPagesCount(pagesCount: Map<String, Int>)
    /** The library search per shelf and language. */
    fun searchQueries(): Flow<Map<String, LibrarySearchQuery?>>
    suspend fun saveSearchQueries(searchQueries: Map<String, LibrarySearchQuery?>)
    /** The stored searches, as a flow of them for the search to read its start from. */
    fun observeSettings(): Flow<Flow<Map<String, LibrarySearchQuery?>>> = flowOf(searchQueries())
    fun vocabularySearchQueries(): Flow<Map<String, VocabularySearchQuery?>>
    suspend fun saveVocabularySearchQueries(searchQueries: Map<String, VocabularySearchQuery?>)
    /** Removes every value of this store. */
    suspend fun clearUtilStore()
}
