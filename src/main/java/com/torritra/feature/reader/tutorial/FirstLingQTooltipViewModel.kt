package com.torritra.feature.reader.tutorial

import androidx.lifecycle.ViewModel
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.ui.TooltipsController
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The congratulation on the first card: it pauses the other tooltips while it shows, and shows once. */
@HiltViewModel
class FirstLingQTooltipViewModel @Inject constructor(private val tooltipsController: TooltipsController) : ViewModel() {
    fun setTooltipFlag(paused: Boolean) = tooltipsController.setPaused(paused)

    /** [step] has been shown: it doesn't show again. */
    fun updateTooltipStep(step: TooltipStep) = tooltipsController.setTooltipShown(step)
}
