package com.torritra.feature.review.views.result

/** An activity's checked answer: how right it is, a word on it, and the answer against the right one. */
data class ReviewResult(
    val result: ReviewResultType,
    val explanation: String,
    val isCorrectAnswer: Boolean,
    val theirAnswer: String,
    val correctAnswer: String,
)

/** The words said on an answer, one picked at random each time. */
object ResultMessages {
    val correct = listOf("Well done!", "Perfect!", "Great job!")
    val incorrect = listOf("Not quite.", "Not this time.", "Keep practising.")
    val almost = listOf("Almost!", "So close!", "Nearly there!")
}
