/*
 * Saves a fetched lesson and all its linked data inside one Room transaction, so either every
 * write lands or none does. The lesson row goes in first, then its sentences are cleared and
 * rebuilt. Cards and words are stored with text that is lowercased for the lesson's locale and
 * then normalized. Cards tied to words whose status is not the card status are deleted unless the
 * lesson lists their term. Join rows then link the lesson to its cards, words, bookmark and
 * simplified version.
 */
package com.torritra.core.data.repository

import androidx.room.withTransaction
import com.torritra.core.data.mapper.toCardEntity
import com.torritra.core.database.entity.LessonsSimplifiedJoin
import com.torritra.core.model.lesson.LessonProcessingStatus
import com.torritra.core.model.lesson.LessonStatus
import com.torritra.core.model.status.WordStatus
import com.torritra.core.network.result.ResultLesson
import com.torritra.core.database.entity.LessonAndCardsFromJoin as LessonCardJoin
import com.torritra.core.database.entity.LessonAndWordsFromJoin as LessonWordJoin
import com.torritra.core.data.mapper.toBookmarkEntity
import com.torritra.core.data.mapper.toLessonEntity
import com.torritra.core.data.mapper.toSentenceEntity
import com.torritra.core.data.mapper.lowercased
import com.torritra.core.data.mapper.normalizeText
import com.torritra.core.data.mapper.tokenize
import com.torritra.core.data.mapper.toWordEntity
import java.util.Locale

suspend fun LessonRepositoryImpl.storeLessonData(
    resultLesson: ResultLesson,
    lessonPk: Int,
    languageCode: String,
) {
    database.withTransaction {
        val lesson = resultLesson.toLessonEntity()
        lessonDao.insert(lesson)
        lessonDao.deleteSentencesForLesson(lessonPk)
        // Sentences are numbered across all paragraphs, starting at 1
        var sentenceIndex = 0
        val foundSentenceIds = resultLesson.paragraphs
            .orEmpty()
            .flatMap {
                // The flag is true only for the first sentence of each paragraph. For example,
                // paragraphs of 2 and 3 sentences get numbers 1 to 5, with the flag set on 1 and
                // 3.
                it.sentences.mapIndexed { index, sentence ->
                    sentence.toSentenceEntity(lessonPk, ++sentenceIndex, index == 0)
                }
            }
        lessonDao.insertSentences(foundSentenceIds)
        // The locale built from the language tag drives the lowercasing step for both cards and
        // words.
        val locale = Locale.forLanguageTag(languageCode)
        val foundCards = resultLesson.cardsList?.cards?.map { card ->
            card.toCardEntity(
                normalizedText =
                card.text.lowercased(locale).normalizeText(languageCode),
                tokenize(card.text)
            )
        }.orEmpty()
        cardDao.insertAll(foundCards)

        val foundWords = resultLesson.listWords?.words
            ?.map {
                // A word with null text is stored with an empty normalized term.
                it.toWordEntity(
                    normalizedTerm =
                    it.text?.lowercased(locale)?.normalizeText(languageCode).orEmpty()
                )
            }
            .orEmpty()
        wordDao.insertAll(foundWords)

        // Card lookups run in batches of 100 words, so 250 words make three queries.
        foundWords
            .chunked(100)
            .forEach { foundWordIds ->
                val cards = cardDao.getCardsForWords(
                    foundWordIds.filter { it.status != WordStatus.Card.value }.map { it.id }
                )
                // Drop those cards unless the lesson itself lists them
                cardDao.deleteAll(cards.filter { card -> foundCards.none { it.term == card.term } })
            }

        foundCards.map { LessonCardJoin(lessonPk, it.term) }.let { cardsId ->
            lessonDao.insertCards(cardsId)
        }
        lessonDao.insertWords(foundWords.map { LessonWordJoin(lessonPk, it.term) })
        resultLesson.bookmark?.let { lessonDao.insertBookmark(it.toBookmarkEntity(lessonPk)) }
        libraryDao.deleteLessonsFromCourse(resultLesson.collectionId, listOf(lessonPk))
        // The simplified link is marked locked when that version is still in AI processing or has
        // either inaccessible status.
        lesson.simplifiedTo?.let { ls ->
            val lessonIsLocked = ls.processingStatus == LessonProcessingStatus.AI.value ||
                    ls.status == LessonStatus.INACESSIBLE_I.value ||
                    ls.status == LessonStatus.INACESSIBLE.value
            lessonDao.insertSimplifiedJoin(LessonsSimplifiedJoin(lessonPk, ls.id, lessonIsLocked))
        }
    }
}
