/*
 * Shows a dialog for each HTML string emitted by htmlMessages, with a fixed title and the string
 * rendered as styled text.
 */
package com.torritra.feature.reader

import android.text.Html
import android.text.Spanned
import androidx.lifecycle.Lifecycle
import dialogs.DialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class TextDialogCollector(
    private val fragment: ReaderFragment
) {

    suspend fun CoroutineScope.invoke() {
        val model: ReaderViewModel =
            fragment.viewModel

        model.htmlMessages.collectLatest { entry: String ->
            val builder = DialogBuilder(fragment.requireContext())

            builder.setTitle(fragment.getString(2132083351))
            val spanned: Spanned = Html.fromHtml(entry, Html.FROM_HTML_MODE_LEGACY)
            builder.setMessage(spanned)
            // The reader is closed only while the fragment is at least RESUMED, so a tap after it
            // has left that state does not call closeReader.
            builder.setPositiveButton(fragment.getString(2132084455)) { _, _ ->
                if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    fragment.closeReader()
                }
            }
            builder.show()
        }
    }
}
