/*
 * Shows a selection popup each time the view model emits a popup count. For each emission it
 * inflates the menu layout, looks up its child rows, wraps the root in a PopupWindow, fills the
 * header text, and attaches listeners that share one window and one handler. It then shows the
 * popup below the anchor view. Because collectLatest is used, a newer count cancels a block that
 * has not yet finished.
 */
package com.torritra.feature.playlist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.viewbinding.ViewBindings as ViewBinder
import com.google.android.material.card.MaterialCardView
import java.util.Locale
import kotlinx.coroutines.flow.collectLatest

suspend fun PlaylistFragment.collectPopupCount() {
    viewModel.popupCount.collectLatest { popupCount ->
        val countContentDescription = String.format(Locale.getDefault(), getString(R.string.content_desc_lesson_select_popup_count), popupCount)
        val shouldDisableDownloads = viewModel.shouldDisableDownloads()
        // This single handler instance is shared by all three row listeners of this popup.
        val itemClickListener = MenuItemClickHandler(this@collectPopupCount)
        // layout for popup
        val layout =
            R.layout.menu_playlist_item_multiple
        // Inflating with a null parent means the root's layout params are not resolved against a
        // container, so the PopupWindow sets the size.
        val view = (binding.anchorView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(layout, null, false)
        // Each lookup throws a NullPointerException that names the missing view, so a layout
        // without one of these children fails here.
        val deleteView = ViewBinder.findChildViewById(view, 2131428139) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131428139))
        val moveView = ViewBinder.findChildViewById(view, 2131428140) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131428140))
        val popupView = ViewBinder.findChildViewById(view, 2131428142) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131428142))
        val headerTrash = ViewBinder.findChildViewById(view, 2131428621) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131428621))
        val headerCount = ViewBinder.findChildViewById(view, 2131428713) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131428713))
        // The cast throws unless the inflated root is a MaterialCardView, and the final true makes
        // the window focusable.
        val popupWindow = PopupWindow(
            view as MaterialCardView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        headerCount.text = countContentDescription
        popupView.setOnClickListener(
            MenuItemClickListener(
                popupWindow,
                1,
                itemClickListener
            )
        )
        // The delete label follows the view model, with downloaded-lessons wording when downloads
        // are disabled and library wording otherwise.
        if (!shouldDisableDownloads) {
            headerTrash.text = binding.anchorView.context.getString(R.string.delete_library_lessons)
        } else {
            headerTrash.text = binding.anchorView.context.getString(R.string.delete_downloaded_lessons)
        }
        moveView.setOnClickListener(
            PopupMoveClickListener(
                popupWindow,
                itemClickListener
            )
        )
        deleteView.setOnClickListener(
            PopupDeleteClickListener(
                popupWindow,
                itemClickListener
            )
        )
        // The popup is placed directly under the anchor, with no offset.
        popupWindow.showAsDropDown(binding.anchorView, 0, 0)
    }
}
