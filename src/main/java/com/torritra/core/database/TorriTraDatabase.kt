/*
 * Declares the Room database that owns the lesson, library, playlist, dictionary, stats,
 * notification and challenge tables, and hands out the DAOs that read and write them. Room
 * generates the concrete subclass, and callers get DAOs only through the abstract getters rather
 * than building them. The Converters class is registered once for the whole database, so every
 * entity and query here can use its conversions. All tables share one schema version, so a change
 * to any one entity changes the schema the version stands for.
 */
package com.torritra.core.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.torritra.core.data.repository.LessonRepositoryImpl
import com.torritra.core.database.dao.ActivityDao
import com.torritra.core.database.dao.CardDao
import com.torritra.core.database.dao.ChallengeDao
import com.torritra.core.database.dao.CourseDao
import com.torritra.core.database.dao.DictionaryDao
import com.torritra.core.database.dao.FeedDao
import com.torritra.core.database.dao.LanguageStatsDao
import com.torritra.core.database.dao.LessonDao
import com.torritra.core.database.dao.LibraryDao
import com.torritra.core.database.dao.LocationDao
import com.torritra.core.database.dao.MilestoneDao
import com.torritra.core.database.dao.NotificationDao
import com.torritra.core.database.dao.PageDao
import com.torritra.core.database.dao.PhraseDao
import com.torritra.core.database.dao.PlaylistDao
import com.torritra.core.database.dao.ProfileDao
import com.torritra.core.database.dao.SearchDao
import com.torritra.core.database.dao.SettingsDao
import com.torritra.core.database.dao.TranslationDao
import com.torritra.core.database.dao.UserDao
import com.torritra.core.database.dao.WordDao
import com.torritra.core.database.entity.CardEntity
import com.torritra.core.database.entity.ChallengeRankingEntity
import com.torritra.core.database.entity.CourseForImportEntity
import com.torritra.core.database.entity.CourseKey
import com.torritra.core.database.entity.DictionaryDataEntity
import com.torritra.core.database.entity.DictionaryEntity
import com.torritra.core.database.entity.LanguageStatsEntity
import com.torritra.core.database.entity.LessonAndCardsFromJoin
import com.torritra.core.database.entity.LessonAndWordsFromJoin
import com.torritra.core.database.entity.LessonBookmarkEntity
import com.torritra.core.database.entity.LessonDownloadEntity
import com.torritra.core.database.entity.LessonEntity
import com.torritra.core.database.entity.LessonSentenceEntity
import com.torritra.core.database.entity.LessonsSimplifiedJoin
import com.torritra.core.database.entity.LibraryCounterEntity
import com.torritra.core.database.entity.LibraryCourseEntity
import com.torritra.core.database.entity.LibraryDataEntity
import com.torritra.core.database.entity.LibraryEntity
import com.torritra.core.database.entity.LibraryItemIndexEntity
import com.torritra.core.database.entity.LibraryShelfEntity
import com.torritra.core.database.entity.NoticeEntity
import com.torritra.core.database.entity.NotificationEntity
import com.torritra.core.database.entity.PlaylistEntity
import com.torritra.core.database.entity.PlaylistItemEntity
import com.torritra.core.database.entity.PlaylistItemLink
import com.torritra.core.database.entity.StatsCalendarEntity
import com.torritra.core.database.entity.StreakEntity
import com.torritra.core.database.entity.StudyStatsEntity
import com.torritra.core.database.entity.WordEntity
import dao.LanguageContextCode
import dao.LanguageContextDao

/**
 * Every entity listed here becomes a table in one schema. Room checks the schema's identity hash
 * against the one stored in the file when an existing database opens. Adding, removing or changing
 * any of these entities while version stays at 1 is therefore detected as a mismatch on open. With
 * exportSchema false, Room writes no schema JSON file, so no exported record of earlier schemas
 * exists to compare against.
 */
@Database(
  entities = [
    LessonEntity::class, LessonSentenceEntity::class, LessonBookmarkEntity::class,
    LessonsSimplifiedJoin::class, LessonAndCardsFromJoin::class, LessonAndWordsFromJoin::class,
    CardEntity::class, WordEntity::class, LibraryEntity::class, LibraryDataEntity::class,
    LibraryShelfEntity::class, LibraryCounterEntity::class, LibraryCourseEntity::class,
    LibraryItemIndexEntity::class, CourseForImportEntity::class, CourseKey::class,
    PlaylistEntity::class, PlaylistItemEntity::class, PlaylistItemLink::class,
    DictionaryEntity::class, DictionaryDataEntity::class, LanguageStatsEntity::class,
    StudyStatsEntity::class, StreakEntity::class, StatsCalendarEntity::class,
    NotificationEntity::class, NoticeEntity::class, ChallengeRankingEntity::class, LessonDownloadEntity::class, LanguageContextCode::class,
  ],
  version = 1,
  exportSchema = false,
)
/**
 * Registered at database level, the converters apply to entity columns and query parameters in
 * every DAO returned below, not to a single entity.
 */
@TypeConverters(Converters::class)
abstract class TorriTraDatabase : RoomDatabase() {

  /**
   * Each abstract getter is implemented by Room's generated subclass, and the DAO it returns runs
   * its queries against the tables declared in the entity list above.
   */
  abstract fun lessonDao(): LessonDao

  abstract fun libraryDao(): LibraryDao

  abstract fun locationDao(): LocationDao

  abstract fun milestoneDao(): MilestoneDao

  abstract fun notificationDao(): NotificationDao

  abstract fun pageDao(): PageDao

  abstract fun phraseDao(): PhraseDao

  abstract fun playlistDao(): PlaylistDao

  abstract fun profileDao(): ProfileDao

  abstract fun searchDao(): SearchDao

  abstract fun settingsDao(): SettingsDao

  abstract fun translationDao(): TranslationDao

  abstract fun userDao(): UserDao

  abstract fun wordDao(): WordDao

  abstract fun activityDao(): ActivityDao

  abstract fun lessonRepositoryImpl(): LessonRepositoryImpl

  abstract fun cardDao(): CardDao

  abstract fun challengeDao(): ChallengeDao

  abstract fun courseDao(): CourseDao

  abstract fun dictionaryDao(): DictionaryDao

  abstract fun feedDao(): FeedDao

  abstract fun languageStatsDao(): LanguageStatsDao

  /**
   * Its table comes from LanguageContextCode in the entity list, which is imported from the dao
   * package rather than the entity package.
   */
  abstract fun languageContextDao(): LanguageContextDao
}
