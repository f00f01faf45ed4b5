package com.torritra.feature.reader.tutorial

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.torritra.core.model.token.WordItem
import com.torritra.core.ui.setupTextView
import feature.reader.tutorial.LessonMoveKnownFragment
import kotlin.coroutines.cancellation.CancellationException

/** A tap on the congratulation's sheet closes it. */
class SheetClickListener(private val index: Int, private val fragment: DialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.dismiss()
}

/** The congratulation's Next button closes it. */
class NextClickListener(private val fragment: DialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.dismiss()
}

/** Once the step's text is laid out, its ** parts are set in bold. */
class LayoutListener(private val text: TextView, private val fragment: Fragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        text.viewTreeObserver.removeOnGlobalLayoutListener(this)
        setupTextView(text)
    }
}

/** The end of a tutorial screen's lifecycle block: a failure (not a cancellation) is reported. */
class TaskCompleteListener(private val index: Int, private val fragment: Fragment) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (cause != null && cause !is CancellationException) cause.printStackTrace()
    }
}

/** A tap on the move-known tutorial's sheet closes it, as the congratulation's sheet does. */
class ActionClickListener(private val index: Int, private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commit()
    }
}

/** The move-known tutorial's skip button closes it, leaving the words as they are. */
class ButtonClickListener(private val fragment: LessonMoveKnownFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commit()
    }
}

/** The done button moves the words left to known; the tutorial closes when none is left. */
class ContinueClickListener(private val fragment: LessonMoveKnownFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.readerViewModel.markWordsKnown(fragment.lessonMoveKnownViewModel.wordsToComplete.value.orEmpty())
    }
}

/** A word tapped in the move-known tutorial is saved as a card, with the page's sentence, so that it doesn't move to known. */
class WordClickListener(private val fragment: LessonMoveKnownFragment) : (WordItem) -> Unit {
    override fun invoke(word: WordItem) {
        val reader = fragment.readerViewModel
        val sentence = reader.pages.value.getOrNull(fragment.lessonMoveKnownViewModel.page)?.content?.tokens.orEmpty()
            .joinToString("") { it.text + it.whitespace }.trim()
        fragment.lessonMoveKnownViewModel.onAddMeaning(reader.lessonId, word, sentence)
    }
}
