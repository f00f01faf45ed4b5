/*
 * Rebuilds the view state whenever a status is reported.
 */
package com.torritra.feature.library

import com.torritra.core.data.domain.DataResource

internal suspend fun LibraryViewModel.observeStatus(status: DataResource.Status) {
  updateViewState()
}
