/*
 * Delegates the initial load to the repository, suspending until load returns.
 */
package com.torritra.ui

internal suspend fun HomeViewModel.initialLoad(): Unit = repository.load()
