/*
 * Describes one lesson as read from the network, in the shape Moshi parses it into. A single
 * immutable data class holds all of it: counts, ratings and progress flags, text and media URLs,
 * provider and sharer details, and nested results for cards, words, tokenized paragraphs, linked
 * lessons and metadata. Types from the lesson model package carry likes, completion, translation,
 * media source and the promoted course.
 */
package com.torritra.core.network.result

import com.torritra.core.model.lesson.LessonMediaSource
import com.torritra.core.model.lesson.LessonPromotedCourse
import com.torritra.core.model.lesson.LessonSentencesTranslation
import com.torritra.core.model.lesson.LessonUserCompleted
import com.torritra.core.model.lesson.LessonUserLiked
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.torritra.core.network.result.ResultCards
import com.torritra.core.network.result.ResultWords

@JsonClass(generateAdapter = true)
data class ResultLesson(
    val contentId: Int = 0,
    val url: String?,
    val pos: Int = 0,
    val title: String?,
    val description: String?,
    val pubDate: String?,
    val imageUrl: String?,
    val audioUrl: String?,
    val duration: Int = 0,
    val status: String?,
    val sharedDate: String?,
    val originalUrl: String?,
    val wordCount: Int = 0,
    val uniqueWordCount: Int = 0,
    val text: String?,
    val normalizedText: String?,
    val rosesCount: Int = 0,
    val lessonRating: Double = 0.0,
    val audioRating: Double = 0.0,
    val collectionId: Int = 0,
    val collectionTitle: String?,
    @Json(name = "cards")
    val cardsList: ResultCards?,
    @Json(name = "words")
    val listWords: ResultWords?,
    @Json(name = "tokenizedText")
    val paragraphs: List<ResultParagraph>? = emptyList(),
    val bookmark: ResultLessonBookmark?,
    val lastUserLiked: LessonUserLiked?,
    val lastUserCompleted: LessonUserCompleted?,
    val translation: LessonSentencesTranslation?,
    val classicUrl: String?,
    val source: LessonMediaSource?,
    val previousLessonId: Int? = 0,
    val nextLessonId: Int? = 0,
    val readTimes: Double = 0.0,
    val listenTimes: Double = 0.0,
    val completed: Boolean = false,
    val newWordsCount: Int = 0,
    val cardsCount: Int = 0,
    @Json(name = "roseGiven")
    val isRoseGiven: Boolean = false,
    val giveRoseUrl: String?,
    val price: Int = 0,
    val opened: Boolean = false,
    val percentCompleted: Double = 0.0,
    val lastRoseReceived: String?,
    val isFavorite: Boolean = false,
    val printUrl: String?,
    val videoUrl: String?,
    val exercises: String?,
    val notes: String?,
    val viewsCount: Int = 0,
    val providerId: Int? = 0,
    val providerName: String? = null,
    val providerDescription: String? = null,
    val originalImageUrl: String? = null,
    val providerImageUrl: String? = null,
    val sharedById: String? = null,
    val sharedByName: String? = null,
    val sharedByImageUrl: String? = null,
    val sharedByRole: String? = null,
    val isSharedByIsFriend: Boolean = false,
    val canEdit: Boolean = false,
    val canEditSentence: Boolean = false,
    val lessonVotes: Int = 0,
    val audioVotes: Int = 0,
    val level: String?,
    val tags: List<String>?,
    val audioPending: Boolean = false,
    val nextLesson: ResultLessonReference? = null,
    val previousLesson: ResultLessonReference? = null,
    val isLocked: String? = null,
    val simplifiedTo: ResultSimplified? = null,
    val simplifiedBy: ResultSimplified? = null,
    val metadata: ResultLessonMetadata? = null,
    val lastOpenTime: String? = null,
    val promotedCourse: LessonPromotedCourse? = null
)
