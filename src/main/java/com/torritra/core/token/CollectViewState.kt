/*
 * Switches the fragment between its collapsed and expanded displays as the view model's view state
 * changes.
 */
package com.torritra.core.token

import com.torritra.feature.reader.LessonReferenceFlow
import kotlinx.coroutines.flow.collectLatest

// Top-level function to collect view state from TokenViewModel.viewState
internal suspend fun collectViewState(fragment: TokenFragment) {
    // The state flow is wrapped in LessonReferenceFlow with 1 before it is collected, and the when
    // covers both TokenViewState cases.
    LessonReferenceFlow(fragment.viewModel.viewState, 1).collectLatest { state ->
        when (state) {
            is TokenViewState.Collapsed -> fragment.tokenMinDisplay()
            is TokenViewState.Expanded -> fragment.tokenExpandedDisplay()
        }
    }
}
