/*
 * Leaves the review screen by popping the fragment's own back stack each time the delegate emits a
 * close request.
 */
package com.torritra.feature.review

import kotlinx.coroutines.flow.collectLatest

import androidx.navigation.fragment.findNavController

internal suspend fun ReviewFragment.collectCloseRequests() {
    viewModel.delegate.closeRequests().collectLatest {
        findNavController().popBackStack()
    }
}
