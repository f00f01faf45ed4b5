/*
 * Reacts to tab events from the navigation router. A select event clicks the tab button, and a
 * reset event returns to the main navigation without the extra flag. Both then refresh the
 * library, and other events are ignored.
 */
package com.torritra.feature.library

import com.torritra.core.navigation.Destination
import kotlinx.coroutines.flow.collectLatest

suspend fun LibraryFragment.collectTabSelection() {
    viewModel.navigationRouter.tabEvents()
        .collectLatest {
            when (it) {
                is Destination.SelectTab -> {
                    binding.tabButton.performClick()
                    viewModel.refreshLibrary()
                }
                is Destination.ResetTab -> {
                    viewModel.selectNavigation(LibraryNavigation.Main, false)
                    viewModel.refreshLibrary()
                }
                else -> {}
            }
        }
}
