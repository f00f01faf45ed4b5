package com.torritra.feature.reader.settings

import android.content.Context
import android.graphics.Rect
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.ui.TooltipData
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The review menu's tutorial tooltip, shown until the user goes through it. */
@HiltViewModel
class LessonReviewMenuViewModel @Inject constructor(
    @ApplicationContext context: Context,
) : ViewModel() {
    private val completedTooltips = context.getSharedPreferences("tooltips", Context.MODE_PRIVATE)

    val tooltipStep = MutableStateFlow<TooltipStep?>(null)
    private var pendingTooltip: TooltipStep? = null

    /** The tooltip on screen, with where it points and what its action does. */
    val shownTooltip = MutableStateFlow<ShownTooltip?>(null)

    class ShownTooltip(val data: TooltipData, val anchor: Rect, val position: Rect, val isHighlightFirstText: Boolean, val onActionClick: () -> Unit)

    private fun isCompleted(step: TooltipStep) = completedTooltips.getBoolean(step.name, false)

    /** [step] waits to be shown, unless the user has gone through it. */
    fun startTooltip(step: TooltipStep) {
        if (!isCompleted(step)) pendingTooltip = step
    }

    /** Takes down a tooltip left from before, so that the step shows afresh. */
    fun refresh() {
        setTooltipVisible(false)
    }

    fun showReviewTooltip() {
        if (isCompleted(TooltipStep.ReviewMenu)) return
        viewModelScope.launch { ShowReviewTooltipAction(this@LessonReviewMenuViewModel).run() }
    }

    fun setTooltipVisible(visible: Boolean) {
        if (!visible) shownTooltip.value = null
    }

    fun clearPendingTooltip() {
        pendingTooltip = null
    }

    fun showTooltip(data: TooltipData, anchorRectGlobalScale: Rect, positionAbsoluteScale: Rect, isHighlightFirstText: Boolean, onActionClick: () -> Unit) {
        shownTooltip.value = ShownTooltip(data, anchorRectGlobalScale, positionAbsoluteScale, isHighlightFirstText, onActionClick)
    }

    /** The user went through [step]: it doesn't show again. */
    fun completeTooltip(step: TooltipStep) {
        completedTooltips.edit().putBoolean(step.name, true).apply()
        setTooltipVisible(false)
        tooltipStep.value = null
    }
}
