/*
 * Clears the line chart's selection through the shared selected index state.
 */
package com.torritra.feature.statistics.views.chart

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.lineChartReset(
    selectedIndex: MutableIntState,
) {
    // -1 means no selection, the same value lineChartAnimate writes when its source index is -1.
    selectedIndex.intValue = -1
}
