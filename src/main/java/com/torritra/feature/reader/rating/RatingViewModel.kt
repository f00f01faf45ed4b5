package com.torritra.feature.reader.rating

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.analytics.AnalyticsTracker
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The rating dialog: a thumb up or down, then the ask to rate the app or to write feedback. */
@HiltViewModel
class RatingViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    val analytics: AnalyticsTracker,
    private val ratingsPopupDelegate: RatingsPopupDelegate,
) : ViewModel() {
    val content = MutableStateFlow(
        if (RatingFragmentArgs.fromSavedStateHandle(savedStateHandle).isThumbVersion) RatingContentType.Review else RatingContentType.Rate,
    )
    /** The dialog closes: with the step whose ask was accepted (rate the app, or write feedback), else null. */
    val dismissEvents = MutableSharedFlow<RatingContentType?>(extraBufferCapacity = 1)

    /** The thumb is kept as the user's last response (up stops later popups), and the dialog goes on. */
    fun thumbSelected(thumbUp: Boolean) {
        analytics.logEvent("love dialog thumb selected", Bundle().apply { putBoolean("thumbUp", thumbUp) })
        ratingsPopupDelegate.setThumbSelected(thumbUp)
        viewModelScope.launch {
            RatingsViewModelThumbSelected(ratingsPopupDelegate, thumbUp)()
            content.value = if (thumbUp) RatingContentType.Rate else RatingContentType.Feedback
        }
    }

    /** The last step's answer: [accepted] to rate the app or to write feedback, or not now. */
    fun respond(accepted: Boolean) {
        analytics.logEvent("love dialog ${content.value.name.lowercase()}", Bundle().apply { putBoolean("accepted", accepted) })
        dismissEvents.tryEmit(content.value.takeIf { accepted })
    }
}
