/*
 * Sets status to LOADING from onStart, before the search emits any list.
 */
package com.torritra.feature.vocabulary

import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun VocabularyViewModel.emitLoading(collector: FlowCollector<*>) {
    status.value = DataResource.Status.LOADING
}
