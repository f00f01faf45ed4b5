package com.torritra.feature.reader

/**
 * The action that observeLoadingEvents hands each loading event of the fetch. It holds nothing of
 * the fragment, so, as the first view-created block's empty action, it only keeps the events
 * collected while the view lives; the reader's indicator follows isLoading. [id] tells the
 * fragment's handlers apart.
 */
internal class ReaderFragmentLoadingHandler(private val id: Int) : suspend (ReaderViewModel.LoadingState) -> Unit {
    override suspend fun invoke(state: ReaderViewModel.LoadingState) = Unit
}
