/*
 * Hands each meaning the controller emits as removed to the view model's removeTokenMeaning; a
 * newer emission cancels one still suspended.
 */
package com.torritra.core.token

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.collectMeaningRemovals(
    thisD: TokenFragment,
) {
    thisD.viewModel.controller.meaningRemovals().collectLatest { meaning ->
        thisD.viewModel.removeTokenMeaning(meaning)
    }
}
