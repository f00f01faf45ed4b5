package com.torritra.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import com.torritra.core.database.entity.LessonAndCardsFromJoin
import com.torritra.core.database.entity.LessonAndWordsFromJoin
import com.torritra.core.database.entity.LessonBookmarkEntity
import com.torritra.core.database.entity.LessonDownloadEntity
import com.torritra.core.database.entity.LessonEntity
import com.torritra.core.database.entity.LessonSentenceEntity
import com.torritra.core.database.entity.LessonsSimplifiedJoin
import kotlinx.coroutines.flow.Flow

/** A lesson with its sentences, bookmark, simplified versions and the cards and words it holds. */
@Dao
abstract class LessonDao : BaseDao() {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(lesson: LessonEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertLesson(lesson: LessonEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertSimplifiedJoin(join: LessonsSimplifiedJoin)

    @Query("DELETE FROM lesson_sentences WHERE lessonId = :lessonId")
    abstract suspend fun deleteSentencesForLesson(lessonId: Int)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertSentences(sentences: List<LessonSentenceEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertCards(joins: List<LessonAndCardsFromJoin>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertWords(joins: List<LessonAndWordsFromJoin>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertBookmark(bookmark: LessonBookmarkEntity)

    @Query("SELECT * FROM lesson_downloads WHERE lessonId = :lessonId AND language = :language")
    abstract suspend fun getDownload(lessonId: Int, language: String): LessonDownloadEntity?

    @Upsert
    abstract suspend fun upsertDownload(download: LessonDownloadEntity)

    @Query("UPDATE lesson_downloads SET isDownloaded = :isDownloaded WHERE lessonId = :lessonId AND language = :language")
    abstract suspend fun setAudioDownloaded(language: String, lessonId: Int, isDownloaded: Boolean)

    // Reader
    @Query("SELECT * FROM lesson_sentences WHERE lessonId = :lessonId ORDER BY `index`")
    abstract fun sentences(lessonId: Int): Flow<List<LessonSentenceEntity>>

    @Query("SELECT termWithLanguage FROM lessons_cards WHERE contentId = :lessonId")
    abstract fun cardTerms(lessonId: Int): Flow<List<String>>
}
