/*
 * A stateless dismiss-button listener for the points dialog; clicking does nothing beyond closing
 * the dialog.
 */
package com.torritra.feature.collections

import android.content.DialogInterface

object PointsCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}
