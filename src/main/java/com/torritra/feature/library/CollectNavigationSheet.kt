/*
 * Asks for confirmation before each navigation the view model flags. Only the positive action
 * posts that same navigation to navigationRequests, so cancelling drops it.
 */
package com.torritra.feature.library

import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.ConfirmDialog

suspend fun LibraryFragment.collectNavigationSheet() {
    viewModel.confirmNavigation
        .collectLatest { navigation ->
            ConfirmDialog.show(
                this,
                text = R.string.library_delete_sheet_title,
                positiveText = R.string.app_confirm,
                negativeText = R.string.app_cancel,
                onPositiveAction = {
                    viewModel.navigationRequests.post(navigation)
                },
            )
        }
}
