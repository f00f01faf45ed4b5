/*
 * Builds a handler that switches the playlist screen between its normal and edit layouts. True
 * hides the actions and header, shows the edit bar and attaches the drag helper; false reverses
 * each step.
 */
package com.torritra.feature.playlist

import com.torritra.core.ui.hide
import com.torritra.core.ui.show

internal fun editModeCollector(
    fragment: PlaylistFragment
): suspend (Boolean) -> Unit = { it ->
    // Items can only be dragged while editing
    if (it) {
        fragment.binding.actionsLayout.hide()
        fragment.binding.headerLayout.hide()
        fragment.binding.editLayout.show()
        fragment.itemTouchHelper.attachToRecyclerView(fragment.binding.rvPlaylist)
    } else {
        fragment.binding.actionsLayout.show()
        fragment.binding.headerLayout.show()
        fragment.binding.editLayout.hide()
        // Passing null detaches the helper, so drag gestures stop on the list.
        fragment.itemTouchHelper.attachToRecyclerView(null)
    }
}
