package com.torritra.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torritra.core.model.lesson.LessonMediaSource
import com.torritra.core.model.lesson.LessonMetadata
import com.torritra.core.model.lesson.LessonPromotedCourse
import com.torritra.core.model.lesson.LessonReference
import com.torritra.core.model.lesson.LessonSentencesTranslation
import com.torritra.core.model.lesson.LessonSimplifiedOf
import com.torritra.core.model.lesson.LessonTransliteration
import com.torritra.core.model.lesson.LessonUserCompleted
import com.torritra.core.model.lesson.LessonUserLiked
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A stored lesson. Every property has a default; non-null ones reject JSON null.
 */
@JsonClass(generateAdapter = true)
@Entity(tableName = "lessons")
data class LessonEntity(
    @PrimaryKey val id: Int = 0,
    val type: String = "",
    val url: String? = null,
    val pos: Int = 0,
    val title: String? = null,
    val description: String? = null,
    val pubDate: String? = null,
    val imageUrl: String? = null,
    val audioUrl: String? = null,
    val duration: Int = 0,
    val status: String? = null,
    val sharedDate: String? = null,
    val originalUrl: String? = null,
    val wordCount: Int = 0,
    val uniqueWordCount: Int = 0,
    val rosesCount: Int = 0,
    val lessonRating: Double = 0.0,
    val audioRating: Double = 0.0,
    val collectionId: Int = 0,
    val collectionTitle: String? = null,
    val lastUserLiked: LessonUserLiked? = null,
    val lastUserCompleted: LessonUserCompleted? = null,
    val translation: LessonSentencesTranslation? = null,
    val transliteration: List<LessonTransliteration> = emptyList(),
    val altScript: List<LessonTransliteration> = emptyList(),
    val classicUrl: String? = null,
    val source: LessonMediaSource? = null,
    val previousLessonId: Int? = null,
    val nextLessonId: Int? = null,
    val nextLesson: LessonReference? = null,
    val previousLesson: LessonReference? = null,
    val readTimes: Double = 0.0,
    val listenTimes: Double = 0.0,
    val isCompleted: Boolean = false,
    val newWordsCount: Int = 0,
    val cardsCount: Int = 0,
    val isRoseGiven: Boolean = false,
    val giveRoseUrl: String? = null,
    val price: Int = 0,
    @Json(name = "opened") val isOpened: Boolean = false,
    val percentCompleted: Double = 0.0,
    val lastRoseReceived: String? = null,
    val isFavorite: Boolean = false,
    val printUrl: String? = null,
    val videoUrl: String? = null,
    val exercises: String? = null,
    val notes: String? = null,
    val viewsCount: Int = 0,
    val providerId: Int? = null,
    val providerName: String? = null,
    val providerDescription: String? = null,
    val originalImageUrl: String? = null,
    val providerImageUrl: String? = null,
    val sharedById: String? = null,
    val sharedByName: String? = null,
    val sharedByImageUrl: String? = null,
    val sharedByRole: String? = null,
    @Json(name = "isSharedByIsFriend") val isSharedByFriend: Boolean = false,
    val isCanEdit: Boolean = false,
    val canEditSentence: Boolean = false,
    val isProtected: Boolean = false,
    val lessonVotes: Int = 0,
    val audioVotes: Int = 0,
    val level: String? = null,
    val tags: List<String>? = null,
    val progressDownloaded: Int = 0,
    val progress: Float? = null,
    val translationSentence: List<TranslationSentenceEntity?> = emptyList(),
    @Json(name = "image_url") val imageUrl2: String? = null,
    val mediaTitle: String? = null,
    val ptime: String? = null,
    val isPinned: Boolean? = null,
    val difficulty: Double = 0.0,
    val newWords: Int = 0,
    val lessonPreview: String = "",
    val isTaken: Boolean? = null,
    val folders: List<String>? = null,
    @Json(name = "audioPending") val isAudioPending: Boolean? = null,
    val lessonPromotedCourse: LessonPromotedCourse? = null,
    val isLocked: String? = null,
    val simplifiedTo: LessonSimplifiedOf? = null,
    val simplifiedBy: LessonSimplifiedOf? = null,
    val metadata: LessonMetadata? = null,
    val lastOpenTime: String? = null,
) {
    /** The server's step while it still makes the lesson (such as AI simplifying), as it locks it. */
    val processingStatus: String? get() = isLocked
}
