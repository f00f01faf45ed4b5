/*
 * Calls reload for each value studyStatsFlow emits, using collectLatest.
 */
package com.torritra.feature.library

import kotlinx.coroutines.flow.collectLatest

internal suspend fun LibraryViewModel.observeStudyStats() {
    studyStatsFlow.collectLatest { reload() }
}
