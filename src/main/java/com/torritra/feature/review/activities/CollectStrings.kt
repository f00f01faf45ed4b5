package com.torritra.feature.review.activities

import keyboard.hideKeyboard
import kotlinx.coroutines.flow.collectLatest
import snackbars.showSnackbar

private suspend fun ReviewActivityResultFragment.collectStrings() =
    viewModel.messages.collectLatest { message ->
        val host = V()
        // The keyboard is hidden first so it does not cover the snackbar.
        hideKeyboard(this)
        showSnackbar(host, message, null, 26)
    }
