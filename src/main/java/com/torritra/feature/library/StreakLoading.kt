/*
 * Sets the streak status to LOADING before any stats arrive.
 */
package com.torritra.feature.library

import com.torritra.core.data.domain.DataResource

internal fun LibraryViewModel.markStreakLoading() {
    streakStatus.value = DataResource.Status.LOADING
}
