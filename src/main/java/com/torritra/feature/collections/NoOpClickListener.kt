/*
 * Shared dialog click listener that ignores the click, so the button only closes the dialog.
 */
package com.torritra.feature.collections

import android.content.DialogInterface

object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int,
    ) {
        // NO OP
    }
}
