package com.torritra.feature.statistics.views.chart

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.lineChartSelect(
    data: ChartData,
    onSelect: (PointData) -> Unit,
    pointer: MutableState<Offset>,
    range: MutableFloatState,
    selectedIndex: MutableIntState,
) {
    // An unspecified pointer leaves the current selection and callback untouched.
    if (!pointer.value.isSpecified) return
    val size = data.points.size
    var index = 0
    val translateX = pointer.value.x
    // A pointer at or left of the chart's start keeps index 0, the first point.
    if (translateX > 0 && size > 1) {
        // At or past the right edge, the last point is selected without walking slots.
        if (translateX >= range.floatValue) {
            index = size - 1
        } else {
            // Width of one slot when the chart is split evenly between the points
            val min = range.floatValue / size
            if (size == 2) {
                index = if (translateX < min) 0 else 1 // With two points the middle of the chart decides
            } else {
                // Inner points share what is left after the half slots at both ends
                val page = (range.floatValue - min) / (size - 2)
                // Walk the slots until the pointer is passed
                var running = 0f
                while (running < translateX) {
                    running += if (index == 0 || index == (size - 1)) min / 2 else page
                    index++
                }
                // The loop stops one slot past the pointer, so step back one. Example: range 100,
                // 5 points gives end slots 10 and inner slots 26.67. A pointer at 30 passes 10 and
                // 36.67, reaching 2, so index 1.
                index--
            }
        }
    }
    selectedIndex.intValue = index
    onSelect(data.points[selectedIndex.intValue])
}
