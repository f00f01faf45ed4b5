/*
 * Turns each dictionaries emission into items for the dictionaries adapter and decides whether the
 * dictionaries hint is shown, based on the token type, the lesson controller and the tooltip
 * state.
 */
package com.torritra.core.token

import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.model.token.TokenType
import com.torritra.core.token.DictionaryListItem.DictionaryItem
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.hide
import com.torritra.core.ui.show

internal suspend fun TokenFragment.observeDictionaries() {
    viewModel.dictionaries
        .collectLatest { (tokenType, dictionaries) ->
            var dictionaryCount = 0
            var languageCode = ""
            dictionaries.forEach {
                if (it.languageCode != languageCode) {
                    languageCode = it.languageCode
                    dictionaryCount++
                }
            }

            val dictionaryItems =
                dictionaries.map {
                    // Every item gets the same flag: true when more than one language group was
                    // counted, so en, en gives false.
                    DictionaryItem(it, dictionaryCount > 1)
                }
            if (dictionaryItems.isNotEmpty()) {
                // In a lesson, the hint stays hidden until the TorriTraExpanded tooltip has been
                // shown.
                if (!viewModel.isTooltipShown(TooltipStep.TorriTraExpanded) &&
                    viewModel.popupData.value.controllerType == TokenControllerType.Lesson
                ) {
                    binding.dictionariesHint.hide()
                } else {
                    // Outside a lesson whose tooltip has not yet been shown, only word and new
                    // word-or-phrase tokens show the hint.
                    when (tokenType) {
                        TokenType.WordType, TokenType.NewWordOrPhraseType -> {
                            binding.dictionariesHint.show()
                        }
                        else -> {
                            binding.dictionariesHint.hide()
                        }
                    }
                }
            } else {
                binding.dictionariesHint.hide()
            }

            // The list is submitted even when it is empty, so the items from an earlier emission
            // are replaced.
            dictionariesAdapter.submitList(dictionaryItems)
        }
}
