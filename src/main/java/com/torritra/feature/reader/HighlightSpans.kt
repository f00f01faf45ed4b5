package com.torritra.feature.reader

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.LineBackgroundSpan
import android.view.View
import com.torritra.core.model.settings.LessonHighlightStyle
import com.torritra.core.ui.ViewUtils

/** Draws a rounded [color] box behind the characters [start] to [end] of the text that [layout] lays out. */
abstract class BoxSpan(
    private val layout: Layout?,
    private val radius: Float,
    private val padding: Float,
) : LineBackgroundSpan {
    abstract val start: Int
    abstract val end: Int
    abstract val color: Int?
    open val underline: Boolean get() = false

    override fun drawBackground(
        canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, lineStart: Int, lineEnd: Int, lineNumber: Int,
    ) {
        val color = color ?: return
        val layout = layout ?: return
        val from = maxOf(start, lineStart)
        val to = minOf(end, lineEnd)
        if (from >= to || to > layout.text.length) return
        val saved = paint.color
        paint.color = color
        val x1 = layout.getPrimaryHorizontal(from) - padding
        val x2 = if (to == lineEnd) layout.getLineRight(lineNumber) else layout.getPrimaryHorizontal(to)
        if (underline) {
            canvas.drawRect(x1, baseline + 2f, x2 + padding, baseline + 4f, paint)
        } else {
            canvas.drawRoundRect(x1, top.toFloat(), x2 + padding, bottom.toFloat(), radius, radius, paint)
        }
        paint.color = saved
    }
}

/**
 * A word of lesson [collectionId] highlighted in [style]: its [color] as a box or an underline, the
 * word's own colour while it is the [selected] token (with [isSelected]).
 */
class WordHighlightSpan(
    context: Context,
    layout: Layout?,
    val collectionId: Int,
    val item: HighlightItem,
    val selected: ReaderToken?,
    val style: LessonHighlightStyle,
    val isSelected: Boolean,
    val ttsColor: Int,
    val playingBackgroundColor: Int,
    val activeWordsColor: Int,
    val secondaryColor: Int,
    val wordColor: Int,
    val tertiaryColor: Int,
    val tappedAndFinalizedColor: Int,
    val phraseColor: Int,
    radius: Float,
    padding: Float,
) : BoxSpan(layout, radius, padding) {
    override val start get() = item.token.start
    override val end get() = item.token.end
    override val underline get() = style == LessonHighlightStyle.Underlined
    override val color: Int?
        get() = when {
            style == LessonHighlightStyle.Off || style == LessonHighlightStyle.ForegroundColor -> null
            isSelected && selected == item.token -> activeWordsColor
            else -> wordColor
        }
}

/** The words of lesson [collectionId] selected as a phrase, from [start] to [end]. */
class SelectionSpan(
    context: Context,
    layout: Layout?,
    val collectionId: Int,
    override val start: Int,
    override val end: Int,
) : BoxSpan(layout, context.resources.getDimension(R.dimen.small_padding), 0f) {
    override val color = ViewUtils.themeColor(context, R.attr.colorSpace)
}

/** The word that the page marks now (the one tapped), over the page's [entireText]. */
class HighlightSpan(
    context: Context,
    layout: Layout?,
    val entireText: String,
    val highlight: HighlightItem,
) : BoxSpan(layout, context.resources.getDimension(R.dimen.small_padding), 0f) {
    override val start get() = highlight.token.start
    override val end get() = highlight.token.end
    override val color = ViewUtils.themeColor(context, R.attr.colorRealSecondary)
}

/** A tap on a highlighted word [token] of the page ([item]) marks it on [fragment]'s page. */
class PlaylistsViewModel(
    private val item: HighlightItem,
    private val fragment: ReaderPageFragment,
    private val token: ReaderToken,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        fragment.pageViewModel().highlightItem.value = item
    }

    /** The word keeps the look its highlight gives it: no link colour or underline. */
    override fun updateDrawState(ds: TextPaint) {}
}
