/*
 * Applies one reader page to the fragment's text view whenever the page list emits, then publishes
 * that page as the page view model's state and schedules placement of the sentence notes button
 * after layout.
 */
package com.torritra.feature.reader

import android.util.TypedValue
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.disable
import com.torritra.core.ui.enable
import com.torritra.core.ui.spToPx

internal suspend fun ReaderPageFragment.loadLessonPage(pageIndex: Int) {
    readerViewModel.pages.collectLatest { list ->
        list.getOrNull(pageIndex)?.let {
            tvContent.transformationMethod = null
            tvContent.movementMethod = SentenceMovementMethod(it.tappable, onTouchForward = {
                tvContent.dispatchTouchEvent(it)
            })
            tvContent.typeface = FontLoader.load(it.fontFamily, requireContext())
            // The added spacing is one text size in pixels, on top of the page's lineSpacing
            // multiplier.
            tvContent.setLineSpacing(
                requireContext().spToPx(it.textSize),
                it.lineSpacing.toFloat(),
            )
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.textSize.toFloat())
            if (it.showNotes)
                binding.pageControls.root.enable()
            else
                binding.pageControls.root.disable()
            pageViewModel().state.value = it
        }

        // Position the sentence notes button once the text is laid out
        tvContent.viewTreeObserver.addOnGlobalLayoutListener(
            SentenceNotesPositioner(tvContent, this),
        )
    }
}
