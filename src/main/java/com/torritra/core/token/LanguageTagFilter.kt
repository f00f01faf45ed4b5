/*
 * Collects grammar-tag emissions into a TokenViewModel and publishes only the tags that contain
 * the query; an empty tag list also sets the tag status to loading.
 */
package com.torritra.core.token

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.FlowCollector
import com.torritra.core.token.GrammarTagsData

class LanguageTagFilter<T>(
    val viewModel: TokenViewModel,
    val query: String
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        (value as GrammarTagsData?)?.let { data ->
            if (data.tags.isEmpty()) {
                viewModel._languageTagsStatus.value = DataResource.Status.LOADING
            }
            // The match ignores case: query "ve" keeps "Verb" and drops "Noun".
            viewModel._filteredLanguageTags.value =
                data.tags.filter { it.contains(query, ignoreCase = true) }
        }
    }
}
