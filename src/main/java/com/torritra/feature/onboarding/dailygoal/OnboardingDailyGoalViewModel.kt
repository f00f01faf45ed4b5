/*
 * Exposes the profile's language and the coins of the saved daily goal as eagerly started state
 * flows. A chosen goal is saved by its enum name, the same key the coins flow matches when it
 * reads the goal back.
 */
package com.torritra.feature.onboarding.dailygoal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.achievements.DailyGoal
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.ProfileStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The daily goal page: the active language and the goal saved so far (its coins), and saving one. */
@HiltViewModel
class OnboardingDailyGoalViewModel @Inject constructor(
    private val preferences: PreferenceStore,
    profileStore: ProfileStore,
) : ViewModel() {

    val languageCode: StateFlow<String> =
        profileStore.profile().map { it.language }.stateIn(viewModelScope, SharingStarted.Eagerly, "")

    /**
     * Stays null until the store emits, and also when nothing is saved or the saved name matches
     * no DailyGoal entry.
     */
    val coins: StateFlow<Int?> = preferences.dailyGoal()
        .map { saved -> DailyGoal.entries.firstOrNull { it.name == saved }?.coins }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun save(goal: DailyGoal) {
        viewModelScope.launch { preferences.saveDailyGoal(goal.name) }
    }
}
