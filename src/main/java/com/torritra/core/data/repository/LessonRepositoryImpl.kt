package com.torritra.core.data.repository

import androidx.room.Dao
import com.torritra.core.database.TorriTraDatabase

/**
 * The database hands this out like a DAO (TorriTraDatabase.lessonRepositoryImpl), built on the
 * database itself, so that storing a lesson can write through several DAOs in one transaction.
 */
@Dao
abstract class LessonRepositoryImpl(val database: TorriTraDatabase) {
    val lessonDao get() = database.lessonDao()
    val cardDao get() = database.cardDao()
    val wordDao get() = database.wordDao()
    val libraryDao get() = database.libraryDao()
}
