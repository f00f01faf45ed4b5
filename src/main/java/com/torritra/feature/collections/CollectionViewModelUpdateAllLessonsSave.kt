package com.torritra.feature.collections

internal suspend fun CollectionViewModel.updateAllLessonsSave(save: Boolean) {
    val language = userSession.activeLanguage().value
    // With no active language, 0 is passed as the language code.
    val languageCode = language?.pk ?: 0
    lessonRepository.updateCollectionLessonsSave(
        languageCode = languageCode,
        collectionId = collection.id,
        save = save,
        languages = userSession.languages(),
    )
    // The lessons shown come again with their saved state.
    refresh()
}
