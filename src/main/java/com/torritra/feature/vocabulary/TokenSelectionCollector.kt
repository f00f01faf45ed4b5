/*
 * Opens an expanded vocabulary token popup for each token the view model marks as selected.
 */
package com.torritra.feature.vocabulary

import androidx.navigation.fragment.findNavController
import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.token.TokenPopupData
import com.torritra.core.token.TokenPopupWrapper
import com.torritra.core.token.TokenViewState
import com.torritra.core.ui.navigateSafe
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

internal class TokenSelectionCollector internal constructor(
    private val fragment: VocabularyFragment,
) {
    suspend fun collect() {
        // collectLatest cancels this block when a new token arrives. So when selections come
        // within 150 ms of each other, only the last one opens a popup.
        fragment.viewModel.selectedToken.collectLatest { (selectedSelectedWord, selectedTokenType) ->
            delay(150L)
            // The popup data is wrapped with a 30 dp horizontal behaviour offset before
            // navigating.
            val tokenConfig = TokenPopupWrapper.wrap(
                data = TokenPopupData(
                    word = selectedSelectedWord,
                    tokenType = selectedTokenType,
                    viewState = TokenViewState.Expanded,
                    controllerType = TokenControllerType.Vocabulary,
                ),
                behaviorXOffsetDp = 30,
            )
            fragment.findNavController().navigateSafe(tokenConfig, null)
        }
    }
}
