/*
 * Pops the fragment's navigation back stack each time the view model's navigator emits a back
 * event, for as long as collect runs.
 */
package com.torritra.feature.vocabulary

import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.flow.collectLatest

internal class BackEventsCollector internal constructor(
    private val fragment: VocabularyFragment,
) {
    suspend fun collect() {
        fragment.viewModel.navigator.backEvents().collectLatest {
            fragment.findNavController().popBackStack()
        }
    }
}
