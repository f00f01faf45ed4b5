package com.torritra.feature.settings

import com.torritra.core.font.ReaderFont
import com.torritra.core.player.PlaybackSpeed
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

/** The reader's settings of a lesson's text and audio, as one state (`LessonSettingsCollector`). */
data class LessonSettings(
    val font: ReaderFont,
    val fontSize: Int,
    val lineSpacing: Double,
    val underline: Boolean,
    val speed: PlaybackSpeed,
)

/** A value read again with [read] on each [refresh]; it has none before the first. */
class RefreshableState<T : Any>(private val read: suspend () -> T) : Flow<T> {
    private val state = MutableStateFlow<T?>(null)

    suspend fun refresh() {
        state.value = read()
    }

    override suspend fun collect(collector: FlowCollector<T>) = state.filterNotNull().collect(collector)
}

internal fun lessonSettingsTransform(): suspend (ReaderFont, Int, Double, Boolean, PlaybackSpeed) -> LessonSettings =
    { font, fontSize, lineSpacing, underline, speed -> LessonSettings(font, fontSize, lineSpacing, underline, speed) }

/** Hands each lesson-settings state to the view model, whose sheet is built again on it. */
internal fun lessonSettingsSink(viewModel: ReaderSettingsViewModel): (LessonSettings) -> Unit = { viewModel.lessonStatesChange.value = it }
