/*
 * Shows each message from the view model as a snackbar on the fragment's view.
 */
package com.torritra.feature.review.activities

import com.torritra.core.token.hideKeyboard
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.showSnackbar

internal suspend fun ReviewActivityResultFragment.collectStrings() =
    viewModel.messages.collectLatest { message ->
        val host = requireView()
        // The keyboard is hidden before the snackbar is shown.
        hideKeyboard(this)
        showSnackbar(host, message, null, 26)
    }
