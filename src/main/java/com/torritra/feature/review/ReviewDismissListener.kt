/*
 * Dialog button listener that dismisses the dialog and then pops the review fragment's back stack,
 * whichever button index was pressed.
 */
package com.torritra.feature.review

import android.content.DialogInterface

import androidx.navigation.fragment.findNavController

class ReviewDismissListener(private val fragment: ReviewFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        fragment.findNavController().popBackStack()
    }
}
