/*
 * Splits each controller update into meaning and newMeaning and passes both to the view model's
 * updateTokenMeaning; a newer update cancels one still suspended.
 */
package com.torritra.core.token

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.collectMeaningUpdates(
    thisD: TokenFragment,
) {
    thisD.viewModel.controller.meaningUpdates().collectLatest { (meaning, newMeaning) ->
        thisD.viewModel.updateTokenMeaning(meaning, newMeaning)
    }
}
