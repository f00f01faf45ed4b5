/*
 * Sets the goals status to loading until ProgressCollector reports success.
 */
package com.torritra.feature.library

import com.torritra.core.data.domain.DataResource

internal fun LibraryViewModel.setGoalsLoading() {
    goalsStatus.value = DataResource.Status.LOADING
}
