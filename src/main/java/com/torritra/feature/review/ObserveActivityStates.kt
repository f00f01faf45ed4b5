/*
 * Feeds each activity state to observeActivityStatesItem, and a newer state cancels any unfinished
 * handling of an older one.
 */
package com.torritra.feature.review

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReviewFragment.observeActivityStates() {
    viewModel().activityStates.collectLatest {
        observeActivityStatesItem(it)
    }
}
