/*
 * Turns route events from the view model's navigation router into screen changes. Shelf
 * destinations go through the nav graph controller, web pages go through the web view directions,
 * and every other destination is ignored.
 */
package com.torritra.feature.library

import com.torritra.core.navigation.Destination
import com.torritra.core.common.util.ListConverter
import kotlinx.coroutines.flow.collectLatest
import libraryui.WebViewDirections
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.navigation.Route as Screen
import com.torritra.core.ui.ViewUtils

suspend fun LibraryFragment.collectNavigation() {
    viewModel.navigationRouter.routeEvents()
        .collectLatest { destination ->
            when (destination) {
                is Destination.Shelf -> {
                    (navController() as NavGraphController).navigate(
                        Screen.Shelf(
                            destination.shelf,
                            destination.tab ?: destination.shelf.tabs.last(),
                            destination.shelf.title,
                            ""
                        )
                    )
                }

                is Destination.WebPage -> {
                    ViewUtils.navigate(ListConverter.navControllerOf(this), WebViewDirections(destination.url), null)
                }

                else -> {}
            }
        }
}
