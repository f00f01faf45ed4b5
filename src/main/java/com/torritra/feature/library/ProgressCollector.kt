/*
 * Feeds language progress into the view model: a non-null value sets goals to success and stores
 * known words and listening time. Null values are ignored, so the status can stay loading.
 */
package com.torritra.feature.library

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.language.LanguageProgress
import kotlinx.coroutines.flow.FlowCollector

internal class ProgressCollector(private val viewModel: LibraryViewModel) : FlowCollector<LanguageProgress?> {
    override suspend fun emit(value: LanguageProgress?) {
        value?.let {
            viewModel.goalsStatus.value = DataResource.Status.SUCCESS
            viewModel.goalsProgress.value = Pair(it.knownWords, it.listeningTime)
        }
    }
}
