package com.torritra.feature.reader.stats

import com.torritra.core.achievements.DailyGoal
import com.torritra.core.model.lesson.LessonMediaSource
import com.torritra.core.model.lesson.LessonReference
import com.torritra.core.model.library.LessonInfo

/** The completed lesson as the complete screen shows it. */
data class LessonIndex(
    val id: Int,
    val title: String,
    /** The course's next lesson, which the screen's main button opens or buys; null when none follows. */
    val reference: LessonReference?,
    /** The details of the next lesson (of this one when none follows); null until they are fetched. */
    val lessonReference: LessonInfo?,
    /** The words read and the seconds listened in the lesson, as the server counted them. */
    val wordsRead: Int,
    val listeningTime: Int,
    val hasTranslation: Boolean,
) {
    val nextLesson: LessonReference? get() = reference
}

/** A lesson that the server suggests after this one when the course has no next lesson. */
data class LessonCard(val id: Int, val title: String?, val language: String, val status: String?, val image: String?, val source: LessonMediaSource?)

/**
 * The lesson's stats: the words read ([collection]), the seconds listened ([url]), its cards still
 * to learn ([linkWordsTotal]), its words still new ([linkWordsUnknown]), the new words that it
 * brought ([linkWordsNew]) and the daily goal's coins ([dailyGoalNew]); -1 for counts not known yet.
 */
data class LessonStatsState(
    val lessonCompleteLoading: Boolean,
    val collection: Int,
    val url: Int,
    val linkWordsTotal: Int,
    val linkWordsUnknown: Int,
    val linkWordsNew: Int,
    val dailyGoalNew: Int,
)

/** Whether the lesson has a translation to choose the language of, and whether its progress shows. */
data class LessonState(val hasTranslation: Boolean, val trackProgress: Boolean)

data class NextLessonTile(val title: String, val language: String, val description: String, val duration: String)

sealed class NextLessonUiState {
    object None : NextLessonUiState()
    data class Loading(val progress: Int) : NextLessonUiState()
    data class Tile(val item: NextLessonTile, val showIcon: Boolean) : NextLessonUiState()
}

sealed class CardsUiState {
    object Loading : CardsUiState()
    data class Content(val cards: List<Card>, val showPurchaseAnnouncement: Boolean) : CardsUiState()
}

sealed class WordsUiState {
    object Loading : WordsUiState()
    data class Content(val cards: List<Card>, val showPurchaseAnnouncement: Boolean) : WordsUiState()
}

/** A lesson bought on the complete screen: pending, bought, or refused. */
enum class PurchaseState { None, Loading, Success, Error }

/** The user's goals in the language. */
data class UserGoals(val dailyGoal: DailyGoal?)
