/*
 * Opens a single-choice page picker dialog whenever the view model emits a page pair. A pick sets
 * the view model's current page and reloads.
 */
package com.torritra.feature.vocabulary

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.collectLatest

internal class PagePickerCollector internal constructor(
    private val fragment: VocabularyFragment,
) {
    suspend fun collect() {
        // page.first is the current page, counted from 1, and page.second is the page count. For
        // example, (3, 10) lists "1" to "10" with "3" checked at index 2.
        fragment.viewModel.pages.collectLatest { page ->
            MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle(fragment.getString(2132084649))
                .setSingleChoiceItems(
                    IntRange(1, page.second).map { it.toString() }.toTypedArray(),
                    page.first - 1
                ) { dialog, which ->
                    val model = fragment.viewModel
                    // Pages are numbered from 1; only switch to another page that exists
                    val selectedPage = which + 1
                    if (selectedPage != model.currentPage.value && selectedPage <= model.pageCount.value) {
                        model.currentPage.value = selectedPage
                        model.loadPage()
                    }
                    // The dialog closes on every pick, even when the page stays the same.
                    dialog.dismiss()
                }
                .create()
                .show()
        }
    }
}
