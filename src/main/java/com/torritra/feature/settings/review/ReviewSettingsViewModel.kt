package com.torritra.feature.settings.review

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.datastore.ReviewStore
import com.torritra.feature.settings.R
import com.torritra.feature.settings.SettingsItem
import com.torritra.feature.settings.ViewKeys
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The review settings: which activities a review session runs, kept in the review store. */
@HiltViewModel
class ReviewSettingsViewModel @Inject constructor(private val reviewStore: ReviewStore) : ViewModel() {
    val isScreenVisible = MutableStateFlow(false)
    val toolbarTitle = MutableStateFlow(R.string.settings_review_activities)

    /** An activity whose statistics are to be reset once the user confirms. */
    val showResetStatusConfirmation = mutableEventFlow<ViewKeys>()

    val settings: StateFlow<List<SettingsItem>> =
        combine(reviewStore.isFlashCardActive(), reviewStore.isFlashCardReverseActive()) { flashcards, reverse ->
            listOf(
                SettingsItem.Header(R.string.settings_review_activities),
                SettingsItem.Toggle(R.string.settings_flashcards, R.string.settings_summary, flashcards, ViewKeys.Flashcards, false),
                SettingsItem.Toggle(R.string.settings_reverse_flashcards, R.string.settings_summary, reverse, ViewKeys.ReverseFlashcards, false),
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun setScreenVisible(visible: Boolean) {
        isScreenVisible.value = visible
    }

    /** Turns the activity of [key] on or off for the next sessions. */
    fun setActive(key: ViewKeys, active: Boolean) {
        viewModelScope.launch {
            when (key) {
                ViewKeys.Flashcards -> reviewStore.setFlashcardActive(active)
                ViewKeys.ReverseFlashcards -> reviewStore.setFlashCardReverseActive(active)
                else -> Unit
            }
        }
    }

    /** The stand-in keeps no review statistics per activity: nothing to reset. */
    fun resetStatus(key: ViewKeys) = Unit
}
