/*
 * Maps a card's status number to what the review's lists show: a colour through the vocabulary
 * feature's conversion, an icon and a text label.
 */
package com.torritra.feature.review

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.torritra.core.model.status.CardStatus
import com.torritra.feature.vocabulary.resLabel
import com.torritra.feature.vocabulary.toColor

/** How a card's status shows in the review's lists: its label, its icon and its colour. */
object StatusUtils {
    /** The theme's colour attribute of the status. */
    fun statusColor(status: Int, extendedStatus: Int?): Int = status.toColor(extendedStatus)

    /**
     * Only the ignored status gets its own icon; any other value shows the known icon.
     */
    fun setStatusIcon(context: Context, status: Int, view: ImageView) {
        view.setImageDrawable(
            context.getDrawable(if (status == CardStatus.Ignored.value) R.drawable.ic_status_ignored else R.drawable.ic_status_known)
        )
    }

    fun setStatusColor(view: View, color: Int) {
        // Views that are neither a TextView nor an ImageView are left unchanged.
        when (view) {
            is TextView -> view.setTextColor(color)
            is ImageView -> view.setColorFilter(color)
        }
    }

    fun statusColorAttr(status: Int, extendedStatus: Int?): Int = statusColor(status, extendedStatus)

    fun setTint(view: View, color: Int) = setStatusColor(view, color)

    fun setStatusText(status: Int, view: TextView) {
        // A value that matches no CardStatus entry shows New's label.
        view.setText((CardStatus.entries.firstOrNull { it.value == status } ?: CardStatus.New).resLabel())
    }
}
