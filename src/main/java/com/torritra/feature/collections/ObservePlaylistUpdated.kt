/*
 * Shows a short toast each time the view model signals a playlist update.
 */
package com.torritra.feature.collections

import android.widget.Toast
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionFragment.observePlaylistUpdated() {
    viewModel.playlistUpdated.collectLatest { isAdded ->
        if (isAdded) Toast.makeText(requireContext(), getString(R.string.collections_saved_to_playlist), Toast.LENGTH_SHORT)
            .show()
        else {
            // This branch shows the same saved-to-playlist text as the added case, so the user
            // sees no difference between the two outcomes.
            Toast.makeText(requireContext(), getString(R.string.collections_saved_to_playlist), Toast.LENGTH_SHORT)
                .show()
        }
    }
}
