package com.torritra.core.database

import androidx.room.RoomDatabase
import com.torritra.core.database.dao.DictionaryDao
import com.torritra.core.database.dao.LanguageStatsDao
import com.torritra.core.database.dao.LessonDao
import com.torritra.core.database.dao.LibraryDao
import com.torritra.core.database.dao.PlaylistDao
import com.torritra.core.database.dao.UserDao
import db.ActivityDao
import db.CardDao
import db.ChallengeDao
import db.CourseDao
import db.FeedDao
import db.LessonRepositoryImpl
import db.LocationDao
import db.MilestoneDao
import db.NotificationDao
import db.PageDao
import db.PhraseDao
import db.ProfileDao
import db.SearchDao
import db.SettingsDao
import db.TranslationDao
import db.WordDao

/**
 * The concrete subclass supplies every accessor below, so code using the database depends only on
 * these return types.
 */
abstract class TorriTraDatabase : RoomDatabase() {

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

  /**
   * Unlike its neighbours, this accessor returns a type named as a repository implementation, not
   * a DAO.
   */
  abstract fun lessonRepositoryImpl(): LessonRepositoryImpl

  abstract fun cardDao(): CardDao

  abstract fun challengeDao(): ChallengeDao

  abstract fun courseDao(): CourseDao

  abstract fun dictionaryDao(): DictionaryDao

  abstract fun feedDao(): FeedDao

  abstract fun languageStatsDao(): LanguageStatsDao
}
