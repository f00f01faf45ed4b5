package com.torritra.feature.collections

import helpers.prepareForSnackbar
import kotlinx.coroutines.flow.collectLatest
import snackbar.showSnackbar

internal suspend fun CollectionFragment.observeSnackbarMessage() {
    viewModel.snackbarMessage.collectLatest { message ->
        needsUserUpdate = true

        val hostActivity = requireActivity()
        // Runs before the activity shows the snackbar.
        prepareForSnackbar(this)
        hostActivity.showSnackbar(message)
    }
}
