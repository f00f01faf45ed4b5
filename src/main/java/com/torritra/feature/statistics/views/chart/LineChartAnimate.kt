package com.torritra.feature.statistics.views.chart

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

internal suspend fun lineChartAnimate(
    animatable: Animatable<Float, AnimationVector1D>,
    data: ChartData,
    sourceIndex: MutableIntState,
    selectedIndex: MutableIntState,
) {
    // A -1 source clears the selection and drops progress to 0 with no visible animation.
    when (sourceIndex.intValue) {
        -1 -> {
            selectedIndex.intValue = -1
            animatable.animateTo(0f, animationSpec = tween(0))
        }

        else -> {
            // A previous selection is animated out before the new one is animated in
            if (selectedIndex.intValue != -1) {
                // Animate back to 0 and give it a chance to render.
                animatable.animateTo(0f, animationSpec = tween(100))
                delay(50)
            }
            // The index switches only after the old highlight has reached 0, so the old point
            // never shows at the new position.
            selectedIndex.intValue = sourceIndex.intValue
            animatable.animateTo(data.progress, animationSpec = tween(100))
        }
    }
}
