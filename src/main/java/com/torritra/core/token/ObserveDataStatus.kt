/*
 * Switches the loading, empty and content views to match each emission of the view model's status
 * flow, and suspends while it collects.
 */
package com.torritra.core.token

import androidx.core.view.isInvisible
import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.hide
import com.torritra.core.ui.isVisible
import com.torritra.core.ui.show

internal suspend fun TokenFragment.observeDataStatus() {
    viewModel.status
        .collectLatest {
            when (it) {
                DataResource.Status.LOADING -> {
                    binding.loadingView.root.show()
                    binding.emptyView.hide()
                    binding.contentView.hide()
                }
                // In this branch the loading view is left as it is, so an empty result keeps any
                // loader that is already on screen.
                DataResource.Status.EMPTY -> {
                    // Keep the empty view's space while the loading view is still shown
                    binding.emptyView.isInvisible = binding.loadingView.root.isVisible()
                    binding.contentView.hide()
                }
                else -> {
                    binding.loadingView.root.hide()
                    binding.emptyView.hide()
                    binding.contentView.show()
                }
            }
        }
}
