/*
 * Hilt module that opens one Room database file, torritra.db, for the whole application and hands
 * out each of its DAOs for injection. When a class asks for a DAO, Hilt first resolves the
 * singleton database through database() and then calls the matching provider, which returns that
 * database's accessor. Only the database is scoped, so every DAO comes from the same database
 * instance.
 */
package com.torritra.core.database

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** The app's one database, and its DAOs. */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    /**
     * The singleton scope keeps the app to one database instance, since each builder call would
     * open another one on the same file. Using the application context keeps the database from
     * holding an Activity. No migrations are added to the builder, so a schema version change
     * without one makes Room fail when the database opens.
     */
    @Provides
    @Singleton
    fun database(@ApplicationContext context: Context): TorriTraDatabase =
        Room.databaseBuilder(context, TorriTraDatabase::class.java, "torritra.db").build()

    /**
     * This provider and all those below are unscoped: Hilt calls one again on every injection, and
     * each delegates to the singleton database's accessor.
     */
    @Provides fun activityDao(db: TorriTraDatabase) = db.activityDao()
    @Provides fun cardDao(db: TorriTraDatabase) = db.cardDao()
    @Provides fun challengeDao(db: TorriTraDatabase) = db.challengeDao()
    @Provides fun courseDao(db: TorriTraDatabase) = db.courseDao()
    @Provides fun dictionaryDao(db: TorriTraDatabase) = db.dictionaryDao()
    @Provides fun feedDao(db: TorriTraDatabase) = db.feedDao()
    @Provides fun languageStatsDao(db: TorriTraDatabase) = db.languageStatsDao()
    @Provides fun languageContextDao(db: TorriTraDatabase) = db.languageContextDao()
    @Provides fun lessonDao(db: TorriTraDatabase) = db.lessonDao()
    /**
     * Provided the same way as the DAOs, through the database's lessonRepositoryImpl accessor.
     */
    @Provides fun lessonRepositoryImpl(db: TorriTraDatabase) = db.lessonRepositoryImpl()
    @Provides fun libraryDao(db: TorriTraDatabase) = db.libraryDao()
    @Provides fun locationDao(db: TorriTraDatabase) = db.locationDao()
    @Provides fun milestoneDao(db: TorriTraDatabase) = db.milestoneDao()
    @Provides fun notificationDao(db: TorriTraDatabase) = db.notificationDao()
    @Provides fun pageDao(db: TorriTraDatabase) = db.pageDao()
    @Provides fun phraseDao(db: TorriTraDatabase) = db.phraseDao()
    @Provides fun playlistDao(db: TorriTraDatabase) = db.playlistDao()
    @Provides fun profileDao(db: TorriTraDatabase) = db.profileDao()
    @Provides fun searchDao(db: TorriTraDatabase) = db.searchDao()
    @Provides fun settingsDao(db: TorriTraDatabase) = db.settingsDao()
    @Provides fun translationDao(db: TorriTraDatabase) = db.translationDao()
    @Provides fun userDao(db: TorriTraDatabase) = db.userDao()
    @Provides fun wordDao(db: TorriTraDatabase) = db.wordDao()
}
