/*
 * Shows a dialog about simplified translation each time the view model emits; continuing notifies
 * the view model, while dismissing only closes the dialog.
 */
package com.torritra.feature.reader

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.collectLatest

suspend fun observeSimplifiedAiPopup(fragment: ReaderFragment) {
    val model = fragment.readerViewModel()
    model.showSimplifiedAiPopup.collectLatest {
        // The shownSimplifiedAiPopup flag is saved before the dialog appears, so it stays set even
        // if the user leaves without choosing.
        fragment.appPreferences().sharedPreferences.edit().putBoolean("shownSimplifiedAiPopup", true).apply()
        val dialogBuilder = MaterialAlertDialogBuilder(fragment.requireActivity())
        dialogBuilder.setTitle(R.string.title_simplified_translation)
        dialogBuilder.setMessage(R.string.message_simplified_translation)
        dialogBuilder.setPositiveButton(
            R.string.action_continue
        ) { dialog, _ ->
            dialog.dismiss()
            fragment.readerViewModel().onSimplifiedAiAccepted()
        }
        dialogBuilder.setNegativeButton(
            R.string.action_dismiss
        ) { dialog, _ ->
            dialog.dismiss()
        }
        dialogBuilder.show()
    }
}
