package com.torritra.ui

/**
 * Suspends until the repository load finishes, and any exception it throws propagates to the
 * caller.
 */
private suspend fun HomeViewModel.initialLoad(): Unit = repository.load()
