package com.torritra.core.token

internal suspend fun TokenViewModel.insertTag(newTag: String) {
    // Without a saved card for the current term there is nothing to tag.
    val card = cardRepository.getCard(
        profileStore.activeLanguage(),
        uiStateToken.token.value?.term() ?: ""
    ) ?: return
    if (card.tags.contains(newTag)) {
        return
    }

    cardRepository.addTag(
        profileStore.activeLanguage(),
        uiStateToken.token.value?.term() ?: "",
        newTag
    )

    // Also add the tag to the language's tag list if it is not there yet.
    val languageTags = languageTagsStore.getLanguageTags(profileStore.activeLanguage())
    // A missing tag list is left alone rather than created.
    if (languageTags != null && !languageTags.tags.contains(newTag)) {
        // Converting to a set keeps the saved language tag list free of duplicates.
        val updatedTags = languageTags.tags.toSet() + newTag
        languageTagsStore.saveLanguageTags(profileStore.activeLanguage(), updatedTags.toList())
    }
}
