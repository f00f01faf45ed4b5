/*
 * Feeds each popular-meanings update to the locale binder; collectLatest drops work superseded by
 * newer values.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.collectLatest

internal class TokenLocaleObserver(private val fragment: TokenFragment) {

    suspend fun observe() {
        fragment.viewModel.popularMeaningsLocales.collectLatest(TokenPopularMeaningsBinder(fragment)::bind)
    }
}
