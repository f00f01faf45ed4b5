/*
 * A stateless negative-button listener whose click does nothing; the dialog still closes.
 */
package com.torritra.feature.collections

import android.content.DialogInterface

object BuyCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}
