/*
 * Mirrors the view model's loading status onto the fragment's progress indicator while collect
 * runs.
 */
package com.torritra.feature.vocabulary

import com.torritra.core.data.domain.DataResource
import com.torritra.core.ui.gone
import kotlinx.coroutines.flow.collectLatest

internal class LoadingStatusCollector internal constructor(
    private val fragment: VocabularyFragment,
) {
    suspend fun collect() {
        fragment.viewModel.loadingStatus.collectLatest { status ->
            when (status) {
                // Only LOADING shows the indicator. EMPTY and every other status hide it, so it
                // does not stay visible once loading ends.
                DataResource.Status.LOADING -> fragment.binding.progressIndicator.show()
                DataResource.Status.EMPTY -> fragment.binding.progressIndicator.gone()
                else -> fragment.binding.progressIndicator.gone()
            }
        }
    }
}
