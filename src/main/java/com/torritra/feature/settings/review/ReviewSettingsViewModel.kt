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

/** The review settings: which activities a review session runs and how many cards it takes, kept in the review store. */
@HiltViewModel
class ReviewSettingsViewModel @Inject constructor(private val reviewStore: ReviewStore) : ViewModel() {
    val isScreenVisible = MutableStateFlow(false)
    val toolbarTitle = MutableStateFlow(R.string.settings_review_activities)

    /** An activity whose statistics are to be reset once the user confirms. */
    val showResetStatusConfirmation = mutableEventFlow<ViewKeys>()

    /** Each activity's switch (its title and key), in the order that a session asks them. */
    private val activities = listOf(
        Triple(R.string.settings_flashcards, ViewKeys.Flashcards, reviewStore.isFlashCardActive()),
        Triple(R.string.settings_reverse_flashcards, ViewKeys.ReverseFlashcards, reviewStore.isFlashCardReverseActive()),
        Triple(R.string.settings_matching, ViewKeys.Matching, reviewStore.isMatchingActive()),
        Triple(R.string.settings_unscramble, ViewKeys.Unscramble, reviewStore.isUnscrambleActive()),
        Triple(R.string.settings_speaking, ViewKeys.Speaking, reviewStore.isSpeakingActive()),
    )

    val settings: StateFlow<List<SettingsItem>> =
        combine(combine(activities.map { it.third }) { it.toList() }, reviewStore.cardsPerSession()) { active, cardsPerSession ->
            listOf(SettingsItem.Header(R.string.settings_review_activities)) +
                activities.zip(active) { (title, key), isActive -> SettingsItem.Toggle(title, R.string.settings_summary, isActive, key, false) } +
                SettingsItem.Selection(R.string.settings_cards_per_session, R.string.settings_summary, ViewKeys.CardsPerSession, cardsPerSession.toString())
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
                ViewKeys.Matching -> reviewStore.setMatchingActive(active)
                ViewKeys.Unscramble -> reviewStore.setUnscrambleActive(active)
                ViewKeys.Speaking -> reviewStore.setSpeakingActive(active)
                else -> Unit
            }
        }
    }

    /** The stand-in keeps no review statistics per activity: nothing to reset. */
    fun resetStatus(key: ViewKeys) = Unit
}
