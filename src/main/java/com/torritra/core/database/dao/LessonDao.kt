/*
 * Room DAO over the lesson tables: lessons, their sentences, simplified links, card and word
 * joins, bookmarks and audio download rows, plus reads from cards. Writes are one-shot suspend
 * calls. Reads for the reader, library and playlists return Flows that Room re-emits when the
 * tables they query change. To replace a lesson's sentences, call deleteSentencesForLesson before
 * insertSentences, because insertion replaces only conflicting rows and would leave old sentences
 * missing from the new list.
 */
package com.torritra.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import com.torritra.core.database.entity.CardEntity
import com.torritra.core.database.entity.LessonAndCardsFromJoin
import com.torritra.core.database.entity.LessonAndWordsFromJoin
import com.torritra.core.database.entity.LessonBookmarkEntity
import com.torritra.core.database.entity.LessonDownloadEntity
import com.torritra.core.database.entity.LessonEntity
import com.torritra.core.database.entity.LessonSentenceEntity
import com.torritra.core.database.entity.LessonsSimplifiedJoin
import com.torritra.core.model.library.LibraryItemDownload
import com.torritra.core.model.library.LibraryLessonAudioDownload

import kotlinx.coroutines.flow.Flow

/** A lesson with its sentences, bookmark, simplified versions and the cards and words it holds. */
@Dao
abstract class LessonDao : BaseDao() {

    /**
     * Does the same REPLACE insert as insertLesson. Either one overwrites the whole row with the
     * given id, so every column takes the new entity's value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(lesson: LessonEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertLesson(lesson: LessonEntity)

    /**
     * Stores the link that observeSimplifiedJoin reads back.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertSimplifiedJoin(join: LessonsSimplifiedJoin)

    /**
     * Run this before insertSentences so that only the new set remains.
     */
    @Query("DELETE FROM lesson_sentences WHERE lessonId = :lessonId")
    abstract suspend fun deleteSentencesForLesson(lessonId: Int)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertSentences(sentences: List<LessonSentenceEntity>)

    /**
     * Writes the join rows that cardTerms, allCardTerms and cards read back.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertCards(joins: List<LessonAndCardsFromJoin>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertWords(joins: List<LessonAndWordsFromJoin>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertBookmark(bookmark: LessonBookmarkEntity)

    /**
     * Returns null when no download row exists yet for this language and lesson.
     */
    @Query("SELECT * FROM lesson_downloads WHERE lessonId = :lessonId AND language = :language")
    abstract suspend fun getDownload(lessonId: Int, language: String): LessonDownloadEntity?

    @Upsert
    abstract suspend fun upsertDownload(download: LessonDownloadEntity)

    /**
     * Only updates an existing row. With no row for the pair nothing changes, so upsertDownload
     * must create the row first.
     */
    @Query("UPDATE lesson_downloads SET isDownloaded = :isDownloaded WHERE lessonId = :lessonId AND language = :language")
    abstract suspend fun setAudioDownloaded(language: String, lessonId: Int, isDownloaded: Boolean)

    /**
     * There is no language filter, so a lesson id with rows in two languages yields two items.
     * Columns are aliased to the model's property names.
     */
    @Query("SELECT lessonId AS id, progress AS downloadProgress, isDownloaded FROM lesson_downloads WHERE lessonId IN (:lessonIds)")
    abstract fun observeDownloads(lessonIds: List<Int>): Flow<List<LibraryItemDownload>>

    /**
     * Keeps one language's rows; the aliases map the columns onto the model's properties.
     */
    @Query("SELECT lessonId AS id, isDownloaded, progress AS downloadProgress FROM lesson_downloads WHERE language = :language AND lessonId IN (:lessonIds)")
    abstract fun observeAudioDownloads(language: String, lessonIds: List<Int>): Flow<List<LibraryLessonAudioDownload>>

    // The playlists tab: the language's downloads
    @Query("SELECT * FROM lesson_downloads WHERE language = :language")
    abstract suspend fun getDownloads(language: String): List<LessonDownloadEntity>

    /**
     * Returns the same rows as getDownloads, but re-emits them whenever lesson_downloads changes.
     */
    @Query("SELECT * FROM lesson_downloads WHERE language = :language")
    abstract fun observeLanguageDownloads(language: String): Flow<List<LessonDownloadEntity>>

    // Reader
    @Query("SELECT * FROM cards WHERE lower(term) IN (:terms)")
    abstract fun cardsOf(terms: List<String>): Flow<List<CardEntity>>

    /**
     * Emits null while no lesson with this id is stored, then the row once it is inserted.
     */
    @Query("SELECT * FROM lessons WHERE id = :lessonId")
    abstract fun observeLesson(lessonId: Int): Flow<LessonEntity?>

    @Query("SELECT * FROM lessons_simplified WHERE fromId = :lessonId")
    abstract fun observeSimplifiedJoin(lessonId: Int): Flow<LessonsSimplifiedJoin?>

    /**
     * isTaken is nullable, but this writes only true or false. If no lesson has this id, no row
     * changes.
     */
    @Query("UPDATE lessons SET isTaken = :isTaken WHERE id = :lessonId")
    abstract suspend fun setTaken(lessonId: Int, isTaken: Boolean)

    /**
     * Sorted by ascending index, whatever order the rows were inserted in.
     */
    @Query("SELECT * FROM lesson_sentences WHERE lessonId = :lessonId ORDER BY `index`")
    abstract fun sentences(lessonId: Int): Flow<List<LessonSentenceEntity>>

    /**
     * Returns termWithLanguage values, the column that cards() joins against cards.term.
     */
    @Query("SELECT termWithLanguage FROM lessons_cards WHERE contentId = :lessonId")
    abstract fun cardTerms(lessonId: Int): Flow<List<String>>

    // The move-known tutorial: the words of every stored lesson
    @Query("SELECT * FROM lesson_sentences")
    abstract fun allSentences(): Flow<List<LessonSentenceEntity>>

    /**
     * A term linked to two lessons appears twice.
     */
    @Query("SELECT termWithLanguage FROM lessons_cards")
    abstract fun allCardTerms(): Flow<List<String>>
    /**
     * Join rows whose term has no saved card are dropped, and a card linked twice to the lesson
     * appears twice.
     */
    @Query("SELECT cards.* FROM cards JOIN lessons_cards ON cards.term = lessons_cards.termWithLanguage WHERE contentId = :lessonId")
    abstract fun cards(lessonId: Int): Flow<List<CardEntity>>
}
