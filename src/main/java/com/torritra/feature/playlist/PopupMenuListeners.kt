package com.torritra.feature.playlist

import android.view.View
import android.widget.PopupWindow
import com.torritra.feature.playlist.PlaylistActionsPopupMenu.PlaylistActionsMenuItem

/** A row of the playlist's actions popup: the [position]th action (from 1); the popup closes. */
class MenuItemClickListener(
    private val popupWindow: PopupWindow,
    private val position: Int,
    private val handler: (PlaylistActionsMenuItem) -> Unit,
) : View.OnClickListener {
    override fun onClick(view: View) {
        popupWindow.dismiss()
        handler(PlaylistActionsMenuItem.entries[position - 1])
    }
}

/** The popup's delete row: the lessons' audio files go. */
class PopupDeleteClickListener(private val popupWindow: PopupWindow, private val handler: (PlaylistActionsMenuItem) -> Unit) :
    View.OnClickListener {
    override fun onClick(view: View) {
        popupWindow.dismiss()
        handler(PlaylistActionsMenuItem.RemoveFiles)
    }
}

/** The popup's row that moves the playlist off the downloads. */
class PopupMoveClickListener(private val popupWindow: PopupWindow, private val handler: (PlaylistActionsMenuItem) -> Unit) :
    View.OnClickListener {
    override fun onClick(view: View) {
        popupWindow.dismiss()
        handler(PlaylistActionsMenuItem.DisableDownloads)
    }
}
