/*
 * Refreshes item counters for the session language, choosing the content or collection counter
 * update by the content type string and printing any failure instead of throwing it.
 */
package com.torritra.feature.library

import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemType

import java.util.ArrayList

class LibraryCountersLoader(
    private val contentType: String?,
    private val model: LibraryViewModel,
    private val items: ArrayList<LibraryItem>
) {
    suspend operator fun invoke() {
        try {
            // A null or any other content type matches neither branch, so nothing is updated.
            when (contentType) {
                LibraryItemType.Content.value -> {
                    model.libraryRepository.updateContentCounters(model.userSession.languageCode(), items)
                }

                LibraryItemType.Collection.value -> {
                    model.libraryRepository.updateCollectionCounters(model.userSession.languageCode(), items)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
