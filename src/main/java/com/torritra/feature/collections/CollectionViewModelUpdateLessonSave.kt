package com.torritra.feature.collections

// Saves or unsaves the given item for the user's current language.
internal class CollectionViewModelUpdateLessonSave(
    private val viewModel: CollectionViewModel,
    private val itemId: Int,
    private val shouldSave: Boolean,
) {

    suspend operator fun invoke() {
        val userSession = viewModel.userSession
        // With no current language, 0 is passed as the language id.
        val languageId = userSession.currentLanguage.value?.pk ?: 0
        val languageCode = userSession.currentLanguageCode()
        // True saves the item and false unsaves it.
        viewModel.repository.saveItem(languageId, itemId, shouldSave, languageCode)
    }
}
