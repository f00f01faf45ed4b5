/*
 * Reads the first selected item and saves it through the repository under the current language's
 * id and code; an empty selection saves nothing.
 */
package com.torritra.feature.collections

import kotlinx.coroutines.CoroutineScope

// Saves the first item of the collection for the user's current language.
internal class CollectionViewModelSaveFirstSelected(
    private val viewModel: CollectionViewModel,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val item = viewModel.selectedItems.value.firstOrNull()
        if (item != null) {
            val userSession = viewModel.userSession
            // With no current language, the id falls back to 0.
            val languageId = userSession.currentLanguage.value?.pk ?: 0
            val languageCode = userSession.currentLanguageCode()
            viewModel.repository.saveItem(languageId, item.id, true, languageCode)
        }
    }
}
