package com.torritra.feature.reader

import android.os.Bundle
import android.graphics.Rect
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.torritra.core.model.settings.LessonHighlightStyle
import com.torritra.core.model.status.WordStatus
import com.torritra.core.ui.uiModeIsNight
import com.torritra.core.ui.viewBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/** One page of the reader: its sentence, each word coloured by the user's status of it. */
class ReaderPageFragment : Fragment(R.layout.fragment_reader_page) {
    val binding by viewBinding(ReaderPageFragmentBindingFactory)
    internal val readerViewModel: ReaderViewModel by viewModels(ownerProducer = { requireParentFragment() })
    val pageViewModel: ReaderPageViewModel by viewModels()
    val tvContent get() = binding.tvContent
    private var pageIndex = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pageIndex = requireArguments().getInt(PAGE_INDEX)
        val touchForwarder = TouchForwarder(this)
        tvContent.setOnTouchListener { _, event -> touchForwarder.forward(event); false }
        viewLifecycleOwner.lifecycleScope.launch { TokenPopupCollector(this@ReaderPageFragment).collect() }
        viewLifecycleOwner.lifecycleScope.launch {
            // Reader settings (issue 12): the page follows the text size, line spacing and the
            // highlight style of the theme that shows
            val style = if (requireContext().uiModeIsNight) readerViewModel.secondaryHighlightStyle else readerViewModel.highlightStyle
            combine(readerViewModel.pages, style) { pages, highlight -> pages.getOrNull(pageIndex)?.let { highlighted(it.content, highlight) } }
                .collectLatest { text -> text?.let { tvContent.text = it } }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            combine(readerViewModel.lessonFontSize, readerViewModel.lessonLineSpacing, ::Pair).collectLatest { (size, spacing) ->
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
                tvContent.setLineSpacing(0f, spacing.toFloat())
            }
        }
    }

    /** A tap on a word of the page opens its popup. */
    fun handleTouch(event: MotionEvent) {
        if (event.action != MotionEvent.ACTION_UP) return
        val x = event.x.toInt() - tvContent.totalPaddingLeft
        val y = event.y.toInt() - tvContent.totalPaddingTop
        readerViewModel.pages.value.getOrNull(pageIndex)?.content?.tokens
            ?.find { it.status != null && tokenRect(it, false).contains(x, y) }
            ?.let(pageViewModel::selectToken)
    }

    /** Where [token] stands: its lines in the page's text, or on the screen with [onScreen]. */
    fun tokenRect(token: PhraseData.Token, onScreen: Boolean): Rect {
        val layout = tvContent.layout ?: return Rect()
        val origin = IntArray(2).also { if (onScreen) tvContent.getLocationOnScreen(it) }
        return Rect(
            origin[0] + layout.getPrimaryHorizontal(token.startOffset).toInt(),
            origin[1] + layout.getLineTop(layout.getLineForOffset(token.startOffset)),
            origin[0] + layout.getPrimaryHorizontal(token.endOffset).toInt(),
            origin[1] + layout.getLineBottom(layout.getLineForOffset(token.endOffset)),
        )
    }

    fun clearSelection() {
        (tvContent.text as? Spannable)?.let(Selection::removeSelection)
    }

    private fun highlighted(phrase: PhraseData, style: LessonHighlightStyle) = SpannableStringBuilder().apply {
        phrase.tokens.forEach { token ->
            val start = length
            append(token.text)
            val color = when (token.status) {
                WordStatus.New -> R.color.reader_word_new
                WordStatus.Card -> R.color.reader_word_card
                else -> null
            }
            color?.let {
                val span = when (style) {
                    LessonHighlightStyle.Default -> BackgroundColorSpan(requireContext().getColor(it))
                    LessonHighlightStyle.ForegroundColor -> ForegroundColorSpan(requireContext().getColor(it))
                    LessonHighlightStyle.Underlined -> UnderlineSpan()
                    LessonHighlightStyle.Off -> null
                }
                span?.let { setSpan(it, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            }
            append(token.whitespace)
        }
    }

    companion object {
        private const val PAGE_INDEX = "pageIndex"

        fun newInstance(pageIndex: Int) = ReaderPageFragment().apply { arguments = bundleOf(PAGE_INDEX to pageIndex) }
    }
}
