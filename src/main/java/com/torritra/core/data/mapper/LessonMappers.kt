/*
 * Turns a lesson's server results into database entities and into the reader's Lesson model, and
 * stored lessons into Lesson too. The entity mapping copies fields under renamed properties
 * (contentId to id, completed to isCompleted, opened to isOpened) and converts nested references,
 * simplified links and metadata into model types. Sentences, bookmarks, cards and words take their
 * lesson id, index or normalized key from the caller. The two toLesson paths differ: from an
 * entity, isTaken, price and the simplified links carry over; from a result, isTaken is null and
 * those others fall to Lesson's defaults. A null title becomes empty in both.
 */
package com.torritra.core.data.mapper

import com.torritra.core.database.entity.CardEntity
import com.torritra.core.database.entity.LessonBookmarkEntity
import com.torritra.core.database.entity.LessonEntity
import com.torritra.core.database.entity.LessonSentenceEntity
import com.torritra.core.database.entity.WordEntity
import com.torritra.core.model.lesson.Lesson
import com.torritra.core.model.lesson.LessonFurigana
import com.torritra.core.model.lesson.LessonMetadata
import com.torritra.core.model.lesson.LessonReference
import com.torritra.core.model.lesson.LessonSimplifiedOf
import com.torritra.core.model.lesson.LessonTextToken
import com.torritra.core.model.lesson.LessonTransliteration
import com.torritra.core.network.result.ResultCard
import com.torritra.core.network.result.ResultLesson
import com.torritra.core.network.result.ResultLessonBookmark
import com.torritra.core.network.result.ResultLessonReference
import com.torritra.core.network.result.ResultLessonTransliteration
import com.torritra.core.network.result.ResultSentence
import com.torritra.core.network.result.ResultSimplified
import com.torritra.core.network.result.ResultTextToken
import com.torritra.core.network.result.ResultWord

/** A lesson as the server sends it, as the database keeps it. */
fun ResultLesson.toLessonEntity() = LessonEntity(
    id = contentId, url = url, pos = pos, title = title, description = description, pubDate = pubDate,
    imageUrl = imageUrl, audioUrl = audioUrl, duration = duration, status = status, sharedDate = sharedDate,
    originalUrl = originalUrl, wordCount = wordCount, uniqueWordCount = uniqueWordCount, rosesCount = rosesCount,
    lessonRating = lessonRating, audioRating = audioRating, collectionId = collectionId, collectionTitle = collectionTitle,
    lastUserLiked = lastUserLiked, lastUserCompleted = lastUserCompleted, translation = translation,
    classicUrl = classicUrl, source = source, previousLessonId = previousLessonId, nextLessonId = nextLessonId,
    nextLesson = nextLesson?.toReference(), previousLesson = previousLesson?.toReference(), readTimes = readTimes,
    listenTimes = listenTimes, isCompleted = completed, newWordsCount = newWordsCount, cardsCount = cardsCount,
    isRoseGiven = isRoseGiven, giveRoseUrl = giveRoseUrl, price = price, isOpened = opened,
    percentCompleted = percentCompleted, lastRoseReceived = lastRoseReceived, isFavorite = isFavorite,
    printUrl = printUrl, videoUrl = videoUrl, exercises = exercises, notes = notes, viewsCount = viewsCount,
    providerId = providerId, providerName = providerName, providerDescription = providerDescription,
    originalImageUrl = originalImageUrl, providerImageUrl = providerImageUrl, sharedById = sharedById,
    sharedByName = sharedByName, sharedByImageUrl = sharedByImageUrl, sharedByRole = sharedByRole,
    isSharedByFriend = isSharedByIsFriend, isCanEdit = canEdit, canEditSentence = canEditSentence,
    lessonVotes = lessonVotes, audioVotes = audioVotes, level = level, tags = tags, isAudioPending = audioPending,
    lessonPromotedCourse = promotedCourse, isLocked = isLocked, simplifiedTo = simplifiedTo?.toSimplifiedOf(),
    simplifiedBy = simplifiedBy?.toSimplifiedOf(), lastOpenTime = lastOpenTime,
    metadata = metadata?.let { LessonMetadata(it.importLesson, it.importMethod, it.splittingMethod) },
)

/**
 * Shared by the entity's next and previous lessons and by the result's toLesson. Arguments are
 * positional, so their order must follow LessonReference's parameters; two values of the same type
 * swapped here would still compile.
 */
private fun ResultLessonReference.toReference() =
    LessonReference(id, price, collectionTitle, isTaken, sharedById, status, title, image, duration)

/** isLocked carries what the server still does to the lesson. */
private fun ResultSimplified.toSimplifiedOf() = LessonSimplifiedOf(id, status, isLocked)

/** The sentence as the lesson's [index]th, counted across paragraphs from 1. */
fun ResultSentence.toSentenceEntity(lessonId: Int, index: Int, startParagraph: Boolean) = LessonSentenceEntity(
    lessonId = lessonId, tokens = tokens.map { it.toToken() }, text = text, normalizedText = normalizedText,
    index = index, timestamp = timestamp, startParagraph = startParagraph, url = url, opentag = opentag,
)

/**
 * Fourteen positional values in LessonTextToken's parameter order, from punct to translation; the
 * transliteration is converted only when present, else passed as null. Each sentence entity gets
 * its tokens through this, in the server's order.
 */
private fun ResultTextToken.toToken() = LessonTextToken(
    punct, whitespace, isNumber, opentag, closetag, transliteration?.toTransliteration(), index, indexInSentence,
    isIgnored, text, isUnknown, isKnown, wordId, translation,
)

/**
 * Eight positional values, hiragana first and latin last; furigana becomes a LessonFurigana of its
 * text and reading, and a missing one stays null.
 */
private fun ResultLessonTransliteration.toTransliteration() = LessonTransliteration(
    hiragana, romaji, pinyin, hant, hans, jyutping, furigana?.let { LessonFurigana(it.text, it.reading) }, latin,
)

/**
 * The lesson id comes from the caller; word index, client and both timestamps pass on
 * positionally.
 */
fun ResultLessonBookmark.toBookmarkEntity(lessonId: Int) =
    LessonBookmarkEntity(lessonId, wordIndex, client, timestamp, languageTimestamp)

/**
 * The card's text, id, status and due date come from the result; the normalized text and its
 * tokens come from the caller and are stored as given, with no check that they match the text.
 */
fun ResultCard.toCardEntity(normalizedText: String, tokens: List<String>) = CardEntity(text, id, normalizedText, tokens, status, srsDueDate)

/**
 * A null text is stored as an empty term, while normalizedTerm is taken as given, so a word
 * without text still keeps the caller's key.
 */
fun ResultWord.toWordEntity(normalizedTerm: String) = WordEntity(id = id, term = text.orEmpty(), normalizedTerm = normalizedTerm)

/** The stored lesson as the reader shows it. */
fun LessonEntity.toLesson() = Lesson(
    id = id, title = title.orEmpty(), description = description, originalImageUrl = originalImageUrl,
    imageUrl = imageUrl, audioUrl = audioUrl, duration = duration, collectionId = collectionId,
    collectionTitle = collectionTitle, translation = translation, previousLessonId = previousLessonId,
    nextLessonId = nextLessonId, isCompleted = isCompleted, newWordsCount = newWordsCount, isTaken = isTaken,
    videoUrl = videoUrl, sharedByName = sharedByName, price = price, tags = tags, isLocked = isLocked, status = status,
    lastOpenTime = lastOpenTime, nextLesson = nextLesson, simplifiedTo = simplifiedTo, simplifiedBy = simplifiedBy,
)

/** The lesson as the reader shows it. */
fun ResultLesson.toLesson() = Lesson(
    id = contentId, title = title.orEmpty(), description = description, originalImageUrl = originalImageUrl,
    imageUrl = imageUrl, audioUrl = audioUrl, duration = duration, collectionId = collectionId,
    collectionTitle = collectionTitle, translation = translation, previousLessonId = previousLessonId,
    nextLessonId = nextLessonId, isCompleted = completed, newWordsCount = newWordsCount, isTaken = null,
    videoUrl = videoUrl, sharedByName = sharedByName, tags = tags, isLocked = isLocked, status = status,
    lastOpenTime = lastOpenTime,
    nextLesson = nextLesson?.toReference(),
)
