/*
 * Redraws the reader text's spans each time the page's highlight state changes. Each pass clears
 * the old word highlight, click and foreground color spans in place. It then adds a
 * WordHighlightSpan for every active highlight and another for every finalized or pending one. In
 * the ForegroundColor style it also adds text color spans. It then adds a click span for each
 * finalized word and inserts the reader image. All work is posted to tvContent, so it runs on the
 * view's thread and can hand the current layout to the spans.
 */
package com.torritra.feature.reader

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import com.torritra.core.model.settings.LessonHighlightStyle
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.ViewUtils

suspend fun ReaderPageFragment.observeHighlights() = coroutineScope {
    FlowWrapper(pageViewModel().highlightsFlow, 1)
        .collectLatest { highlightState ->
            tvContent.post {
                val content = pageViewModel().textFlow.value
                // With no page text nothing is cleared or drawn, so spans from an earlier pass
                // stay in place.
                if (content.isNotEmpty()) {
                    // The spans are changed on the text object the view already holds, without
                    // setting new text, so this relies on that text being a SpannableString.
                    val text = (tvContent.text as SpannableString)
                    // Clearing first keeps repeated passes from stacking duplicate spans on the
                    // same words.
                    text.getSpans(0, text.length, WordHighlightSpan::class.java).forEach {
                        text.removeSpan(it)
                    }
                    // This clears every ClickableSpan on the text, not only the ones this function
                    // adds.
                    text.getSpans(0, text.length, ClickableSpan::class.java).forEach {
                        text.removeSpan(it)
                    }
                    // Foreground spans are cleared even when the style is no longer
                    // ForegroundColor, so switching styles removes the old text colors.
                    text.getSpans(0, text.length, ForegroundColorSpan::class.java).forEach {
                        text.removeSpan(it)
                    }

                    val collectionId = pageViewModel().lessonId

                    // Unlike the colors below, this comes from a color resource and not from a
                    // theme attribute.
                    val ttsColor = requireContext().getColor(R.color.colorSecondaryAccentTrans)

                    val playingForegroundColor = ViewUtils.themeColor(
                        requireContext(),
                        R.attr.contentColor
                    )
                    val playingBackgroundColor = ViewUtils.themeColor(
                        requireContext(),
                        R.attr.colorRealSecondary
                    )
                    val activeWords = ViewUtils.themeColor(
                        requireContext(),
                        R.attr.colorTimbalandPremium
                    )
                    val tappedAndFinalizedColor = ViewUtils.themeColor(
                        requireContext(),
                        R.attr.colorSpace
                    )
                    val phraseColor = ViewUtils.themeColor(
                        requireContext(),
                        R.attr.colorBronze
                    )
                    val plainSmallRadius = requireContext().resources
                        .getDimensionPixelSize(R.dimen.small_padding).toFloat()
                    // The padding and style come from the state, so they can change from one pass
                    // to the next.
                    val plainPadding = highlightState.padding
                    val style = highlightState.style
                    // Active highlights get the selected item and a flag that is true only when
                    // something is selected.
                    highlightState.highlights
                        .filter { it.isActive }
                        .forEach { cw ->
                            val cursorStart = if (cw.token.end >= text.length) {
                                text.length
                            } else {
                                cw.token.end
                            }
                            // The start is capped at the capped end. A token at 45..50 in a
                            // 40-character text becomes the empty range 40..40 and does not throw.
                            val cursorStartLimited = if (cw.token.start > cursorStart) {
                                cursorStart
                            } else {
                                cw.token.start
                            }

                            // The three colors taken from the highlight's own attributes are
                            // resolved against the theme on every pass.
                            text.setSpan(
                                WordHighlightSpan(
                                    requireContext(),
                                    tvContent.layout,
                                    collectionId,
                                    cw,
                                    highlightState.selected,
                                    style,
                                    highlightState.selected != null,
                                    ttsColor,
                                    playingBackgroundColor,
                                    activeWords,
                                    ViewUtils.themeColor(requireContext(), cw.secondaryColorAttr),
                                    ViewUtils.themeColor(requireContext(), cw.colorAttr),
                                    ViewUtils.themeColor(requireContext(), cw.tertiaryColorAttr),
                                    tappedAndFinalizedColor,
                                    phraseColor,
                                    plainSmallRadius,
                                    plainPadding
                                ),
                                cursorStartLimited,
                                cursorStart,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }

                    // Inactive highlights come first and pending ones after them, and every pass
                    // below walks this combined list in that order.
                    val finalizedHighlights = highlightState.highlights
                        .filterNot { it.isActive } + highlightState.pending
                    finalizedHighlights.forEach { cw ->
                        val cursorStart = if (cw.token.end >= text.length) {
                            text.length
                        } else {
                            cw.token.end
                        }
                        val cursorStartLimited = if (cw.token.start > cursorStart) {
                            cursorStart
                        } else {
                            cw.token.start
                        }

                        // Finalized and pending words get the secondary item, and their flag is
                        // always false.
                        text.setSpan(
                            WordHighlightSpan(
                                requireContext(),
                                tvContent.layout,
                                collectionId,
                                cw,
                                highlightState.secondary,
                                style,
                                false,
                                ttsColor,
                                playingBackgroundColor,
                                activeWords,
                                ViewUtils.themeColor(requireContext(), cw.secondaryColorAttr),
                                ViewUtils.themeColor(requireContext(), cw.colorAttr),
                                ViewUtils.themeColor(requireContext(), cw.tertiaryColorAttr),
                                tappedAndFinalizedColor,
                                phraseColor,
                                plainSmallRadius,
                                plainPadding
                            ),
                            cursorStartLimited,
                            cursorStart,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    // Only this style adds text colors; in other styles the finalized words keep
                    // the view's default text color.
                    if (style == LessonHighlightStyle.ForegroundColor) {
                        finalizedHighlights.forEach { wc ->
                            val k = when {
                                wc.isMarked && wc.colorAttr == R.attr.colorBronze -> {
                                    ViewUtils.themeColor(
                                        requireContext(),
                                        R.attr.contentColor
                                    )
                                }

                                wc.isMarked && wc.colorAttr == R.color.colorSecondaryAccentTrans -> {
                                    ViewUtils.themeColor(
                                        requireContext(),
                                        R.attr.colorTextDark
                                    )
                                }

                                wc.isMarked -> {
                                    ViewUtils.themeColor(
                                        requireContext(), R.attr.colorTargetArea
                                    )
                                }

                                wc.colorAttr == R.attr.colorBronze -> {
                                    ViewUtils.themeColor(
                                        requireContext(),
                                        R.attr.contentColor
                                    )
                                }

                                else -> {
                                    ViewUtils.themeColor(
                                        requireContext(), R.attr.colorTextDark
                                    )
                                }
                            }
                            // The start is capped at the text length. The end is the start plus
                            // the token's text length, and it falls back to the token's own end
                            // when that sum passes the text. For example, start 10 with "word" in
                            // a 12-character text falls back to the token end.
                            val s = if (wc.token.start <= text.length) wc.token.start else text.length
                            val f = if (wc.token.end <= text.length) {
                                val end = s + wc.token.text.length
                                if (end <= text.length) end else wc.token.end
                            } else {
                                // A token ending past the text is cut off at the text length.
                                text.length
                            }
                            text.setSpan(
                                ForegroundColorSpan(k),
                                s,
                                f,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                    // Each finalized word gets a click span; like the color span its end is start
                    // plus the token text length, e.g. start 10 with "word" gives 14.
                    finalizedHighlights.forEach { wc ->
                        val s = if (wc.token.start <= text.length) wc.token.start else text.length
                        val f = if (wc.token.end <= text.length) {
                            // If the token text is empty this end equals s.
                            val end = s + wc.token.text.length
                            if (end <= text.length) end else wc.token.end
                        } else {
                            text.length
                        }
                        // INCLUSIVE_EXCLUSIVE lets the click span grow when text is inserted at
                        // its start, unlike the exclusive spans above.
                        text.setSpan(
                            PlaylistsViewModel(
                                wc,
                                this@observeHighlights,
                                wc.token
                            ),
                            s,
                            f,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    // Image tag between the IMG_READER markers of the page text
                    content.substringAfter("IMG_READER:", content)
                        .substringBefore(":END_IMG_READER").let { word ->
                            insertReaderImage(
                                word,
                                content,
                                tvContent.text as SpannableString
                            )
                        }
                }
            }
        }
}
