/*
 * Updates the pinned status of one shelf through the shelf repository, finding the shelf by its
 * slug under the current language code.
 */
package com.torritra.feature.library

import com.torritra.core.model.library.LibraryShelf

class ChangePinnedStatusAction(
    private val model: LibraryViewModel,
    private val shelf: LibraryShelf
) {

    suspend operator fun invoke() {
        model.shelfRepository.updatePinned(
            languageCode = model.userSession.currentLanguageCode(),
            slug = shelf.slug
        )
    }
}
