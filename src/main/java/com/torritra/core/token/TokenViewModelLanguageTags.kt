/*
 * Builds a triple of all tags, the state's tags merged with the selected tags without duplicates,
 * and the selected tags.
 */
package com.torritra.core.token

import com.torritra.core.model.token.TokenMeaningState

internal fun <T> languageTags(
    allTags: List<T>,
    selectedTags: List<T>,
    languageState: TokenMeaningState
) = Triple(allTags, (languageState.tags() + selectedTags).distinct(), selectedTags)
