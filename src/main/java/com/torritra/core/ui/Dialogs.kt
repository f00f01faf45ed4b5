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

/** The dialogs as the screens call them from Java-style code. */
object DialogUtils {
    /**
     * An alert over [fragment]: [title], [message] and a [positive] button; a [negative] button
     * too when given. [defaults] is the mask of defaulted arguments that the calls carry and
     * changes nothing.
     */
    fun showDialog(
        fragment: Fragment,
        @StringRes title: Int,
        @StringRes message: Int,
        @StringRes positive: Int,
        @StringRes negative: Int?,
        onPositive: (() -> Unit)?,
        onNegative: (() -> Unit)?,
        defaults: Int,
    ) {
        MaterialAlertDialogBuilder(fragment.requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positive) { _, _ -> onPositive?.invoke() }
            .apply { negative?.let { setNegativeButton(it) { _, _ -> onNegative?.invoke() } } }
            .show()
    }
}
