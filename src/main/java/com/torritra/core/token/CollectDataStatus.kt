/*
 * Maps each data status from the given TokenFragment's view model onto the visibility of its
 * loading layout, empty view and content view; collectLatest drops work on an older status once a
 * newer one arrives.
 */
package com.torritra.core.token

import android.view.View
import com.torritra.core.data.domain.DataResource
import com.torritra.core.ui.hide
import com.torritra.core.ui.isVisible
import com.torritra.core.ui.show
import com.torritra.core.token.isPortrait
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.collectDataStatus(
    thisD: TokenFragment,
) {
    thisD.viewModel.dataStatus.collectLatest { status ->
        when (status) {
            // Loading leaves the content view as it is.
            DataResource.Status.LOADING -> {
                thisD.binding.loadingLayout.root.show()
                thisD.binding.emptyView.hide()
            }

            DataResource.Status.EMPTY -> {
                // In landscape the loading layout is not hidden here, so it can stay shown beside
                // the empty view.
                if (thisD.isPortrait) {
                    thisD.binding.emptyView.show()
                    thisD.binding.contentView.hide()
                    thisD.binding.loadingLayout.root.hide()
                } else {
                    // Keep the empty view's space while the loading view is still shown
                    thisD.binding.emptyView.setVisibility(
                        if (thisD.binding.loadingLayout.root.isVisible()) {
                            View.INVISIBLE
                        } else {
                            View.VISIBLE
                        },
                    )
                    thisD.binding.contentView.hide()
                }
            }

            else -> {
                // Any status other than loading or empty clears both the loading layout and the
                // empty view.
                thisD.binding.loadingLayout.root.hide()
                thisD.binding.emptyView.hide()
            }
        }
    }
}
