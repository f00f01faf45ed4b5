/*
 * Passes each emitted item list straight to the adapter's submitList.
 */
package com.torritra.feature.playlist

internal fun playlistItemsCollector(
    fragment: PlaylistFragment
): suspend (List<PlaylistAdapter.Item>) -> Unit = { it ->
    fragment.playlistAdapter.submitList(it)
}
