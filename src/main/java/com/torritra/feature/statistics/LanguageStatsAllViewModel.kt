package com.torritra.feature.statistics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.DispatcherProvider
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.model.language.LanguageProgressPeriod
import com.torritra.core.model.language.LanguageStats
import com.torritra.core.session.LessonStatusStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The statistics page: the active language's stats for the chosen period (collectLanguageStats). */
@HiltViewModel
class LanguageStatsAllViewModel @Inject constructor(
    internal val repository: LanguageRepository,
    internal val statsStore: LessonStatusStore,
    internal val dispatcherProvider: DispatcherProvider,
    internal val coroutineDispatchers: CoroutineDispatcher,
) : ViewModel() {
    internal val periodFlow = MutableStateFlow(LanguageProgressPeriod.Week)
    internal val statsState = MutableStateFlow<LanguageStats?>(null)

    val uiState: StateFlow<StatsAllUiState> = combine(periodFlow, statsState) { period, stats ->
        // Stats of another period, still stored from before, are not shown for this one.
        buildStatsAllUiState(period, stats?.takeIf { it.period == period.key })
    }.stateIn(viewModelScope, SharingStarted.Eagerly, StatsAllUiState.Loading(periodFlow.value))

    init {
        // The active language is one of the user's languages, which are fetched unless they are here.
        viewModelScope.launch { runCatching { repository.load() } }
        viewModelScope.launch { collectLanguageStats() }
    }

    fun selectPeriod(period: LanguageProgressPeriod) {
        periodFlow.value = period
    }
}
