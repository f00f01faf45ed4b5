package com.torritra.core.ui

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Asks over the fragment with the given texts; [onPositive] runs when the user confirms. */
fun Fragment.showConfirmationDialog(@StringRes titleRes: Int, @StringRes messageRes: Int, @StringRes positiveRes: Int, onPositive: () -> Unit) {
    MaterialAlertDialogBuilder(requireContext())
        .setTitle(titleRes)
        .setMessage(messageRes)
        .setPositiveButton(positiveRes) { _, _ -> onPositive() }
        .setNegativeButton(android.R.string.no, null)
        .show()
}

/** Asks the user to confirm [message]; [onConfirm] runs only when they do, cancelling does nothing. */
class ConfirmDialog(
    private val context: Context,
    private val message: String,
    private val onConfirm: () -> Unit,
) {
    fun show() {
        MaterialAlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    companion object {
        /** Asks over [fragment] with the given texts; [onPositiveAction] runs when confirmed. */
        fun show(
            fragment: Fragment,
            @StringRes text: Int,
            @StringRes positiveText: Int,
            @StringRes negativeText: Int,
            onPositiveAction: () -> Unit,
        ) {
            MaterialAlertDialogBuilder(fragment.requireContext())
                .setMessage(text)
                .setPositiveButton(positiveText) { _, _ -> onPositiveAction() }
                .setNegativeButton(negativeText, null)
                .show()
        }
    }
}
