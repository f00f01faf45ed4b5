package com.torritra.feature.reader

import com.torritra.core.token.TokenPopupData

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

/**
 * Opens the token popup for each [ReaderPageViewModel.PopupRequest].
 *
 * 1. For [com.torritra.core.model.token.TokenType.CardType]: builds the
 *    [com.torritra.core.token.TokenFragmentData] from the request's tokens and shows the popup.
 * 2. For word and phrase tokens: first reads the account from the reader's profile
 *    repository. If the word limit is reached and the repository's check fails, the
 *    selection is cleared and the upgrade screen is shown instead of the popup.
 */
internal class TokenPopupAction(
    private val fragment: ReaderPageFragment,
) : FlowCollector<com.torritra.feature.reader.ReaderPageViewModel.PopupRequest> {
    override suspend fun emit(value: com.torritra.feature.reader.ReaderPageViewModel.PopupRequest) {
        val request = value
        when (request.type) {
            com.torritra.core.model.token.TokenType.CardType -> {
                // Card-type popup: build TokenFragmentData then delegate to the view-model.
                val cardData = fragment.readerViewModel.buildTokenFragmentData(
                    fragment.readerViewModel.selectedLanguageId(),
                    if (request.tokens.isEmpty()) listOf(request.token) else request.tokens,
                )
                // Marked shown before the popup call so observers see the popup state before its
                // data arrives.
                fragment.readerViewModel.tokenPopupShown.value = true
                val rect = fragment.tokenRect(request.token, false)
                fragment.readerViewModel.showTokenPopup(
                    TokenPopupData(
                        word = request.token.text,
                        tokenType = request.type,
                        startY = rect.top,
                        endY = rect.bottom,
                        meaningData = cardData,
                        startOffset = request.token.startOffset,
                        endOffset = request.token.endOffset,
                        paragraphIndex = request.token.paragraphIndex,
                    ),
                )
            }
            com.torritra.core.model.token.TokenType.WordType,
            com.torritra.core.model.token.TokenType.NewWordOrPhraseType,
            -> {
                // Vocabulary / phrase tokens are gated by word quota.
                val account = fragment.readerViewModel.profileRepository.accountFlow().first()
                val wordsUsed = account.wordsUsed
                val wordsLimit = account.wordsLimit
                // A null limit counts as zero, so any usage meets it; the popup is then blocked
                // only when hasWordQuota also reports no quota.
                if (wordsUsed >= (wordsLimit ?: 0) && !fragment.readerViewModel.profileRepository.hasWordQuota()) {
                    // Word limit reached: clear selection and show upgrade dialog.
                    fragment.clearSelection()
                    // Clearing the highlight as well keeps no token marked while the upgrade
                    // screen is up.
                    fragment.pageViewModel().highlightItem.value = null
                    fragment.readerViewModel.showUpgrade(
                        com.torritra.core.ui.UpgradeReason.LIMIT_WORDS,
                    )
                    // Returning here skips building data and showing the popup for this request.
                    return
                }

                // Build the token fragment data.
                val tokenData = fragment.readerViewModel.buildTokenFragmentData(
                    fragment.readerViewModel.selectedLanguageId(),
                    if (request.tokens.isEmpty()) listOf(request.token) else request.tokens,
                )
                fragment.readerViewModel.tokenPopupShown.value = true
                val rect = fragment.tokenRect(request.token, false)
                fragment.readerViewModel.showTokenPopup(
                    TokenPopupData(
                        meaningData = tokenData,
                        word = request.token.text,
                        tokenType = request.type,
                        startY = rect.top,
                        endY = rect.bottom,
                        startOffset = request.token.startOffset,
                        endOffset = request.token.endOffset,
                        paragraphIndex = request.token.paragraphIndex,
                    ),
                )
            }
        }
    }
}
