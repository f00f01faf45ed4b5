package com.torritra.core.ui

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** A confirmation dialog: [message], a [positive] button, and cancel. */
fun Fragment.showDialog(
    @StringRes title: Int?,
    @StringRes message: Int,
    @StringRes positive: Int,
    positiveCallback: () -> Unit,
    cancelCallback: () -> Unit,
) {
    MaterialAlertDialogBuilder(requireContext()).apply { title?.let { setTitle(it) } }
        .setMessage(message)
        .setPositiveButton(positive) { _, _ -> positiveCallback() }
        .setNegativeButton(android.R.string.cancel) { _, _ -> cancelCallback() }
        .show()
}
