/*
 * Switches the view model's status to LOADING, and onPlaylistLoaded later sets SUCCESS.
 */
package com.torritra.feature.playlist

import com.torritra.core.data.domain.DataResource

internal fun CollectionPlaylistViewModel.markPlaylistLoading() {
    status.value = DataResource.Status.LOADING
}
