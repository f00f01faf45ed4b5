/*
 * Shows each snackbar message from the view model on the host activity.
 */
package com.torritra.feature.collections

import com.torritra.core.ui.prepareForSnackbar
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.showSnackbar

internal suspend fun CollectionFragment.observeSnackbarMessage() {
    viewModel.snackbarMessage.collectLatest { message ->
        needsUserUpdate = true

        val hostActivity = requireActivity()
        // This fragment is prepared before the activity shows the message.
        prepareForSnackbar(this)
        hostActivity.showSnackbar(message)
    }
}
