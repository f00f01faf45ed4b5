/*
 * Binds every meaning-state update with one binder; collectLatest drops work superseded by newer
 * updates.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.collectLatest

internal class TokenStateObserver(private val fragment: TokenFragment) {

    suspend fun observe() {
        fragment.viewModel.meaningUpdates.collectLatest(TokenMeaningStateBinder(fragment)::bind)
    }
}
