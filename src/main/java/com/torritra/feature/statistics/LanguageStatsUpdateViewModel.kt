package com.torritra.feature.statistics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.achievements.DailyGoal
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.datastore.PreferenceStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The goals page: the daily goal saved so far, and a new one saved and sent for the active language. */
@HiltViewModel
class LanguageStatsUpdateViewModel @Inject constructor(
    private val preferences: PreferenceStore,
    private val languageRepository: LanguageRepository,
) : ViewModel() {

    val dailyGoal: StateFlow<DailyGoal?> = preferences.dailyGoal()
        .map { saved -> DailyGoal.entries.firstOrNull { it.name == saved } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Saved here first, as the onboarding does, so the choice stays when sending fails. */
    fun updateDailyGoal(goal: DailyGoal) {
        viewModelScope.launch {
            preferences.saveDailyGoal(goal.name)
            runCatching { languageRepository.updateDailyGoal(languageRepository.activeLanguageCode(), goal.name) }
        }
    }
}
