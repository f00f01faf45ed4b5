/*
 * Maps each translation prompt event from the view model to user feedback: short toasts for
 * loading and failure, and an acknowledge-only dialog for paraphrasing.
 */
package com.torritra.feature.reader

import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.collectLatest

suspend fun observeTranslationPromptEvents(fragment: ReaderFragment) {
    val model = fragment.readerViewModel()
    // Each branch only shows a toast or dialog without suspending, so a newer event cannot cancel
    // one that is already showing.
    model.translationPromptEvents.collectLatest {
        when (it) {
            TranslationPromptEvent.Loading ->
                Toast.makeText(
                    fragment.requireActivity(),
                    R.string.message_loading_translation_prompt,
                    Toast.LENGTH_SHORT
                ).show()

            // The dialog's only button just dismisses it and does not call back into the view
            // model.
            TranslationPromptEvent.Paraphrasing -> {
                val dialogBuilder = MaterialAlertDialogBuilder(fragment.requireActivity())
                dialogBuilder.setTitle(R.string.title_paraphrasing)
                dialogBuilder.setMessage(R.string.message_paraphrasing)
                dialogBuilder.setPositiveButton(
                    R.string.action_ok
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                dialogBuilder.show()
            }

            TranslationPromptEvent.Failed ->
                Toast.makeText(
                    fragment.requireActivity(),
                    R.string.message_error_loading_translation_prompt,
                    Toast.LENGTH_SHORT
                ).show()
        }
    }
}
