package com.torritra.feature.settings.search

import android.app.Activity
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.model.LearningLevel
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** A level of the search filter and whether the search takes it. */
data class LevelFilterItem(val level: LearningLevel, val isChecked: Boolean)

/** The levels that the active language's search takes (its feed levels), switched one by one. */
@HiltViewModel
class SearchFilterViewModel @Inject constructor(
    private val preferenceStore: PreferenceStore,
    private val userSession: UserSessionViewModelDelegate,
) : ViewModel() {
    val items: StateFlow<List<LevelFilterItem>> = preferenceStore.feedLevels()
        .map { levels -> LearningLevel.entries.map { LevelFilterItem(it, levels[userSession.currentLanguageCode]?.get(it) != false) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** true after each saved change. */
    val enabled = mutableEventFlow<Boolean>()
    val loading = MutableStateFlow(false)

    /** Switches [level]; the last level that is on stays on, since the search needs one. */
    fun toggle(level: LearningLevel) {
        val checked = items.value.filter { it.isChecked }.map { it.level }
        if (checked == listOf(level)) return
        viewModelScope.launch {
            loading.value = true
            val language = userSession.currentLanguageCode
            val saved = preferenceStore.feedLevels().first()
            val levels = LearningLevel.entries.associateWith { (it in checked) != (it == level) }
            preferenceStore.saveFeedLevels(saved + (language to levels))
            loading.value = false
            enabled.emit(true)
        }
    }
}

/** The level rows' taps, handed to the selection's view model. */
class PageAdapter(private val fragment: SearchFilterSelectionFragment) {
    fun onLevelClick(level: LearningLevel) = fragment.filterViewModel.toggle(level)
}

/** The screen that hosts the filter selection: a saved filter asks it to search again. */
class SettingUpdate : ViewModel() {
    val refreshes = mutableEventFlow<Unit>()

    fun refresh() {
        refreshes.tryEmit(Unit)
    }
}

/** Closes the soft keyboard that the previous screen left open. */
fun Fragment.hideKeyboard() {
    val view = activity?.currentFocus ?: return
    (requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}
