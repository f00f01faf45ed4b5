/*
 * Delegates the initial refresh to the repository, suspending until refresh returns.
 */
package com.torritra.ui

internal suspend fun HomeViewModel.initialRefresh(): Unit = repository.refresh()
