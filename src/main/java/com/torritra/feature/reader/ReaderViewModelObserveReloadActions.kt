/*
 * Restarts lesson loading on each reload notification action and ignores other actions.
 */
package com.torritra.feature.reader

import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.notification.InAppNotificationAction
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal suspend fun ReaderViewModel.observeReloadActions() {
    inAppNotifications.inAppNotificationActions().collectLatest { event ->
        when (event) {
            InAppNotificationAction.Reload -> {
                lessonLoadingStatus.value = DataResource.Status.LOADING
                // Cancels any earlier load so that only the newest one runs.
                detailsLoadingJob?.cancel()
                // The job is stored so that a later reload can cancel it.
                detailsLoadingJob = viewModelScope.launch(detailsContext) { fetchLesson(true) }
            }

            else -> {}
        }
    }
}
