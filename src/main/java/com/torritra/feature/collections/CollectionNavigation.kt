package com.torritra.feature.collections

import com.torritra.core.ui.showConfirmationDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

// Shows a confirmation dialog for each request emitted by the view model.
internal suspend fun CoroutineScope.collectNavigation(fragment: CollectionFragment) {
    // collectLatest cancels the handling of a request when a newer one arrives, so a newer request
    // replaces an older one; onConfirmed receives the request captured by that dialog.
    fragment.viewModel.confirmationRequests.collectLatest { request ->
        fragment.showConfirmationDialog(
            titleRes = 2132083886,
            messageRes = 2132084456,
            positiveRes = 2132084452,
            onPositive = { fragment.viewModel.onConfirmed(request) },
        )
    }
}
