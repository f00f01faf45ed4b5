/*
 * Shows the token fragment's progress indicator when a status is LOADING; any other status leaves
 * the view unchanged.
 */
package com.torritra.core.token

import com.torritra.core.data.domain.DataResource
import com.torritra.core.ui.ViewExtensions

internal class TokenLoadingStatusBinder(private val fragment: TokenFragment) {
    fun bind(
        status: DataResource.Status,
    ) {
        if (status == DataResource.Status.LOADING) {
            ViewExtensions.visible(fragment.binding.progressLoading)
        }
    }
}
