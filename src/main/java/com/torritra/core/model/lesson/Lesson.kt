/*
 * Holds one lesson's data for Moshi JSON mapping: text, media URLs, collection and
 * neighbouring-lesson links, completion, lock and editing flags, translation sentences, tags and
 * metadata.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass

/**
 * translation, newWordsCount, isTaken, videoUrl and sharedByName have no defaults, so every
 * construction must pass them. Several nullable strings default to an empty string rather than
 * null, and isProtected defaults to true.
 */
@JsonClass(generateAdapter = true)
data class Lesson(
    val id: Int = 0,
    val title: String = "",
    val description: String? = "",
    val originalImageUrl: String? = "",
    val imageUrl: String? = "",
    val audioUrl: String? = "",
    val duration: Int = 0,
    val collectionId: Int = 0,
    val collectionTitle: String? = "",
    val translation: LessonSentencesTranslation?,
    val previousLessonId: Int? = 0,
    val nextLessonId: Int? = 0,
    val isCompleted: Boolean = false,
    val progressDownloaded: Int = 0,
    val translationSentence: List<LessonTranslationSentence> = emptyList(),
    val mediaImageUrl: String? = "",
    val mediaTitle: String? = "",
    val level: String? = "",
    val newWordsCount: Int,
    val isTaken: Boolean?,
    val videoUrl: String?,
    val audioPending: Boolean = false,
    val sharedByName: String?,
    val isProtected: Boolean = true,
    val canEditSentence: Boolean = false,
    val isCanEdit: Boolean = false,
    val price: Int = 0,
    val promotedCourse: LessonPromotedCourse? = null,
    val tags: List<String>? = emptyList(),
    val nextLesson: LessonReference? = null,
    val previousLesson: LessonReference? = null,
    val isLocked: String? = null,
    val simplifiedTo: LessonSimplifiedOf? = null,
    val simplifiedBy: LessonSimplifiedOf? = null,
    val metadata: LessonMetadata? = null,
    val status: String? = "",
    val lastOpenTime: String? = null,
)
