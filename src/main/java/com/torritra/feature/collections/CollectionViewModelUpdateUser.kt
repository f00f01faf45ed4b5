/*
 * Asks the view model's user session to refresh the user, suspending until that call returns.
 */
package com.torritra.feature.collections

import kotlinx.coroutines.CoroutineScope

internal class CollectionViewModelUpdateUser(
    private val viewModel: CollectionViewModel,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.userSession.refreshUser()
    }
}
