/*
 * Places the sentence notes button just after the last character of the lesson text. The first
 * global layout with a non-zero measured size removes the listener and does the placement only if
 * the fragment is at least STARTED. For right-to-left text the button is realigned to the parent
 * end. Its start or end margin and its top margin then come from the text layout, and the button
 * is pulled in and dropped below the line when it would overrun the edge.
 */
package com.torritra.feature.reader

import android.graphics.Point
import android.graphics.Rect
import android.util.LayoutDirection
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import com.torritra.feature.reader.page.views.LessonTextView

class SentenceNotesPositioner(
    private val view: View,
    private val fragment: ReaderPageFragment,
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Basic check for a valid layout state
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            // Earlier layouts with a zero size leave the listener attached so a later pass can
            // retry; removing it here stops repositioning on every later layout.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            (view as LessonTextView).let { tv ->
                if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    // Adjust button position for RTL
                    if (fragment.tvContent.layoutDirection == LayoutDirection.RTL) {
                        val notesButton = fragment.binding.btnSentenceNotes
                        val notesLp = notesButton.layoutParams as RelativeLayout.LayoutParams
                        notesLp.removeRule(RelativeLayout.ALIGN_PARENT_START)
                        notesLp.addRule(RelativeLayout.ALIGN_PARENT_END)
                        notesButton.layoutParams = notesLp
                    }

                    // Calculate the position just after the last character
                    val position = fragment.tvContent.run {
                        // Offset text.length is the caret position after the final character; its
                        // horizontal value and its line's top give the anchor point, or null when
                        // no layout exists yet, in which case nothing moves.
                        val index = text.length
                        if (layout == null) return@run null
                        val line = layout.getLineForOffset(index)
                        val horizontal = layout.getPrimaryHorizontal(index).toInt()
                        val rect = Rect().let {
                            layout.getLineBounds(line, it)
                            it
                        }
                        Point(horizontal, rect.top)
                    }

                    position?.let { point ->
                        val spacer =
                            fragment.requireContext().resources.getDimensionPixelSize(R.dimen.sentenceNoteButtonSpacing)
                        // The anchor is shifted two spacers in the reading direction before the
                        // edge checks.
                        val x = when (fragment.tvContent.layoutDirection) {
                            LayoutDirection.RTL -> point.x - (spacer * 2)
                            else -> point.x + (spacer * 2)
                        }
                        val rtlOffScreen =
                            fragment.tvContent.layoutDirection == LayoutDirection.RTL && x - fragment.binding.btnSentenceNotes.measuredWidth < spacer
                        // Example: with spacer 8, anchor x 600, button width 100 and view width
                        // 720, x is 616; since 716 exceeds 712, the button gets marginStart 604
                        // and moves below the line.
                        val ltrOffScreen =
                            fragment.tvContent.layoutDirection != LayoutDirection.RTL && (x + fragment.binding.btnSentenceNotes.measuredWidth) > fragment.tvContent.measuredWidth - spacer

                        val notesLp = fragment.binding.btnSentenceNotes.layoutParams as RelativeLayout.LayoutParams
                        // Adjust x-coordinate if out of bounds
                        if (fragment.tvContent.layoutDirection == LayoutDirection.RTL)
                            notesLp.marginEnd = if (rtlOffScreen) spacer * 2 else x
                        else
                            notesLp.marginStart =
                                if (ltrOffScreen) fragment.tvContent.measuredWidth - fragment.binding.btnSentenceNotes.measuredWidth - (spacer * 2) else x

                        // Adjust y-coordinate if out of bounds
                        notesLp.topMargin = if (rtlOffScreen || ltrOffScreen) {
                            point.y + fragment.binding.btnSentenceNotes.measuredHeight + (spacer * 2)
                        } else {
                            point.y + spacer
                        }

                        // Reassigning the params makes the view pick up the new margins.
                        fragment.binding.btnSentenceNotes.layoutParams = notesLp
                    }
                }
            }
        }
    }
}
