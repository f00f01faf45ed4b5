/*
 * Turns the view model's selection events into navigation through the fragment's nav graph
 * controller.
 */
package com.torritra.feature.vocabulary

import androidx.navigation.fragment.findNavController
import com.torritra.core.model.status.CardStatus
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.navigation.Destination

internal class SelectionEventsCollector internal constructor(
    private val fragment: VocabularyFragment,
) {
    suspend fun collect() {
        fragment.viewModel.selectionEvents.collectLatest { event ->
            when (event) {
                SelectionEvent.Cleared -> {
                    // A cleared selection goes to a Screen destination built from the fragment's
                    // own nav controller.
                    val direction = Destination.Screen(fragment.findNavController())
                    fragment.navGraphController.navigate(direction)
                }
                is SelectionEvent.Selected -> {
                    // The event's languages are saved to app settings before the Cards destination
                    // is opened with the event's search term.
                    fragment.appSettings.updateLanguages(event.languages.toList())
                    val directions = Destination.Cards(true, -1, CardStatus.Known, event.searchTerm, -1)
                    fragment.navGraphController.navigate(directions)
                }
            }
        }
    }
}
