package com.torritra.feature.review

import android.view.View
import com.torritra.core.model.review.ReviewType

/** The flashcard's front: its answer button shows the back ([mode] is the front). */
class ReviewModeClickListener(private val mode: ReviewMode, private val fragment: ReviewFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (mode is ReviewCardMode) fragment.viewModel.showAnswer()
    }
}

/** The flashcard's back: not yet, a wrong answer. */
class ReviewSecondClickListener(private val mode: ReviewMode, private val fragment: ReviewFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (mode is ReviewCardMode) fragment.viewModel.answer(false)
    }
}

/** The flashcard's back: got it, a right answer; [choice] is the button's place after the first. */
class ReviewThirdClickListener(private val mode: ReviewMode, private val fragment: ReviewFragment, private val choice: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (mode is ReviewCardMode) fragment.viewModel.answer(true)
    }
}

/** The session's end: the button ([position], the last's) closes the review. */
class ReviewClickListener(private val position: Int, private val fragment: ReviewFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.viewModel.closeEvents.tryEmit(Unit)
    }
}

/** Draws each state of the session on the review screen. */
class ReviewStateCollector(private val fragment: ReviewFragment) : suspend (ReviewState) -> Unit {
    override suspend fun invoke(state: ReviewState) = fragment.render(state)
}

/** How the analytics name a review's type and where it was started. */
object ReviewTracking {
    fun typeName(type: java.io.Serializable?): String = (type as? ReviewType ?: ReviewType.All).name

    fun location(type: java.io.Serializable?): String = when (type as? ReviewType) {
        ReviewType.VocabularyAll, ReviewType.VocabularyPhrases, ReviewType.VocabularySRS -> "Vocabulary"
        null -> "Review link"
        else -> "Lesson"
    }
}
