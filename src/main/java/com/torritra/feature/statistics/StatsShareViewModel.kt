package com.torritra.feature.statistics

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.model.language.LanguageProgress
import com.torritra.core.model.language.LanguageProgressInterval
import com.torritra.core.session.LessonStatusStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The share page: the active language's streak and today's progress, made into an image and a text. */
@HiltViewModel
class StatsShareViewModel @Inject constructor(
    private val repository: LanguageRepository,
    private val statsStore: LessonStatusStore,
    private val analytics: AnalyticsTracker,
) : ViewModel() {
    private val language = repository.observeActiveLanguage().filterNotNull()

    /** The streak days and the language's image. */
    val flags: StateFlow<Pair<Int, String?>> =
        language.map { it.streakDays to it.url }.stateIn(viewModelScope, SharingStarted.Eagerly, 0 to null)

    /** Today's progress, which the charts and the share image show. */
    val statsCharts = MutableStateFlow<LanguageProgress?>(null)

    /** The streak days to share as text, once they are known. */
    val shareText = MutableStateFlow<Int?>(null).also { text ->
        viewModelScope.launch { text.value = language.first().streakDays }
    }.filterNotNull()

    val showShare: StateFlow<Boolean> = statsCharts.map { it != null }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    init {
        viewModelScope.launch {
            runCatching { repository.load() }
            statsCharts.value = statsStore.getLanguageProgress(repository.activeLanguageCode(), LanguageProgressInterval.Today)
        }
    }

    fun logExitStatsShareMethod(app: String) {
        analytics.logEvent("stats shared", Bundle().apply { putString("app", app) })
    }
}
