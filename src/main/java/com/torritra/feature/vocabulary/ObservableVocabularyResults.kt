package com.torritra.feature.vocabulary

import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource

internal suspend fun VocabularyViewModel.handleVocabularyItems(items: List<Any?>) {
    status.value = when {
        // An empty list reports EMPTY, whether or not a filter is active.
        items.isEmpty() && isFiltered.value -> DataResource.Status.EMPTY
        items.isEmpty() && !isFiltered.value -> DataResource.Status.EMPTY
        else -> DataResource.Status.SUCCESS
    }

    vocabularyItems.value = items

    getTotalPages(viewModelScope)
}
