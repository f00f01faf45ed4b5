package com.torritra.feature.statistics.views.chart

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput

/** A line chart's points, and the size (0 to 1) that a selected point's mark grows to. */
internal data class ChartData(val points: List<PointData>, val progress: Float = 1f)

/** A point of the chart: its label and its value. */
internal data class PointData(val label: String, val value: Double)

/**
 * The points joined by a line; a tap selects the point under it (lineChartSelect), whose mark grows
 * in (lineChartAnimate), and new data clears the selection (lineChartReset).
 */
@Composable
internal fun LineChart(data: ChartData, onSelect: (PointData) -> Unit, modifier: Modifier = Modifier) {
    val pointer = remember { mutableStateOf(Offset.Unspecified) }
    val range = remember { mutableFloatStateOf(0f) }
    val sourceIndex = remember { mutableIntStateOf(-1) }
    val selectedIndex = remember { mutableIntStateOf(-1) }
    val animatable = remember { Animatable(0f) }
    LaunchedEffect(data) { lineChartReset(sourceIndex) }
    LaunchedEffect(pointer.value) { lineChartSelect(data, onSelect, pointer, range, sourceIndex) }
    LaunchedEffect(sourceIndex.intValue) { lineChartAnimate(animatable, data, sourceIndex, selectedIndex) }
    Canvas(modifier.pointerInput(data) { detectTapGestures { pointer.value = it } }) {
        range.floatValue = size.width
        if (data.points.isEmpty()) return@Canvas
        val max = data.points.maxOf { it.value }.takeIf { it > 0 } ?: 1.0
        val step = if (data.points.size > 1) size.width / (data.points.size - 1) else 0f
        val offsets = data.points.mapIndexed { i, p -> Offset(i * step, size.height - (p.value / max * size.height).toFloat()) }
        val line = Path().apply {
            moveTo(offsets[0].x, offsets[0].y)
            offsets.drop(1).forEach { lineTo(it.x, it.y) }
        }
        drawPath(line, Color(0xFF1E88E5), style = Stroke(width = 4f))
        offsets.getOrNull(selectedIndex.intValue)?.let { drawCircle(Color(0xFFFB8C00), 16f * animatable.value, it) }
    }
}
