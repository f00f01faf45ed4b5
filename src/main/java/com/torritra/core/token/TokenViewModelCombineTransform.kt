/*
 * Merges the latest values of seven flows into one TokenUiData per update. It picks an optional
 * pinned meaning from the locale text or the cwt, and merges it with the sorted fetched meanings.
 * It then drops texts already on a card and chooses which meanings the token shows by its kind.
 * Before each emit it updates the view model's meanings status.
 */
package com.torritra.core.token

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.token.GrammarTagsResult
import com.torritra.core.model.token.MeaningsResult
import com.torritra.core.model.token.NewWordOrPhraseState
import com.torritra.core.model.token.TagsResult
import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.model.token.TokenCwt
import com.torritra.core.model.token.TokenMeaning
import com.torritra.core.model.token.TokenType
import com.torritra.core.model.token.UiToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import com.torritra.core.token.toTokenMeaning
import com.torritra.core.token.MeaningComparator
import com.torritra.core.token.TokenUiData
import com.torritra.core.token.WordMeaningComparator

/**
 * Callers must order the flows array to match the indices read in transformValues, since each slot
 * is cast with as.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun FlowCollector<TokenUiData>.combineTransform(
    flows: Array<Flow<Any?>>,
    viewModel: TokenViewModel
) {
    // combine fills the array with the latest values, one slot per flow, in the order of flows.
    emitAll(kotlinx.coroutines.flow.combineTransform(*flows) {
        transformValues(it, viewModel)
    })
}

private suspend fun FlowCollector<TokenUiData>.transformValues(values: Array<Any?>, model: TokenViewModel) {
    // Slot order is fixed: popup data, token, nullable meanings result, tag names, cwt,
    // popup-active flag, show flag.
    val popupData = values[0] as TokenPopupData
    val uiToken = values[1] as UiToken
    val meaningsResult = values[2] as MeaningsResult?
    val tagsList = values[3] as List<String>
    val cwt = values[4] as TokenCwt
    val isPopupFlag = values[5] as Boolean
    val showFlag = values[6] as Boolean

    // A missing entry for the session locale yields an empty string, which sends the choice below
    // to the cwt branch.
    val preferredMeaning = popupData.meaningsByLocale[model.userSession.locale()]?.orEmpty().orEmpty() ?: ""
    val preferredLocaleCwt = when (popupData.controllerType) {
        // Vocabulary controllers never get a pinned meaning.
        TokenControllerType.Vocabulary -> null
        else -> when (preferredMeaning.isNotEmpty()) {
            true -> {
                when (showFlag) {
                    // The locale meaning is pinned only while showFlag is true and is built here
                    // with fixed id -33 rather than loaded.
                    true -> TokenMeaning(
                        id = -33,
                        locale = model.userSession.locale(),
                        text = preferredMeaning,
                        popularity = 0,
                        flagged = false,
                        language = model.userSession.locale(),
                        saved = true,
                        status = 0
                    )
                    else -> null
                }
            }
            else -> when (cwt.text) {
                "NO_CWT" -> null
                "LOADING_CWT" -> TokenMeaning(
                    id = -33,
                    locale = model.userSession.locale(),
                    text = cwt.text,
                    popularity = 0,
                    flagged = false,
                    language = model.userSession.locale(),
                    saved = true,
                    status = 0
                )
                else -> toTokenMeaning(cwt, model.userSession.locale())
            }
        }
    }

    val onlineOrDatabaseMeaningsList = meaningsResult?.meanings.orEmpty()
    // Sorting ascending by MeaningComparator and then reversing puts the comparator's highest
    // entries first.
    val mergedMeaningList = onlineOrDatabaseMeaningsList
        .sortedWith(MeaningComparator())
        .reversed()
        .let { list ->
            when {
                preferredLocaleCwt != null -> {
                    // The pinned meaning goes first and any fetched meaning with the same text is
                    // dropped, e.g. [a, b, c] with pinned b becomes [b, a, c].
                    listOf(preferredLocaleCwt) + list.filterNot { it.text == preferredLocaleCwt.text }
                }
                else -> list
            }
        }

    val source = when (uiToken) {
        is TagsResult -> uiToken.meanings.map { it.text }.toSet()
        else -> emptyList()
    }
    // Card tokens lose meanings already on the card, while other token kinds keep the whole list.
    val mergedMeaningListAfterFilter = mergedMeaningList.filterNot { source.contains(it.text) }

    val finalList = when {
        uiToken is GrammarTagsResult -> when {
            // Word tokens show only the first two merged meanings when there are more than two.
            // With two or fewer, the word's own meanings follow, e.g. one merged plus three own
            // gives four.
            mergedMeaningListAfterFilter.isNotEmpty() && mergedMeaningListAfterFilter.size > 2 ->
                mergedMeaningListAfterFilter.take(2)
            else -> mergedMeaningListAfterFilter + uiToken.meanings.sortedWith(WordMeaningComparator()).reversed()
        }
        else -> uiToken.displayMeanings()
    }

    when {
        // An empty list sets EMPTY only when the status is not LOADING, so a pending load is not
        // reported as empty. Any meaning sets SUCCESS.
        mergedMeaningListAfterFilter.isEmpty() -> when (model.meaningsStatus.value != DataResource.Status.LOADING) {
            true -> model.meaningsStatus.value = DataResource.Status.EMPTY
            else -> {}
        }
        else -> model.meaningsStatus.value = DataResource.Status.SUCCESS
    }

    // showTabs needs at least two tag names.
    emit(
        TokenUiData(
            type = when (uiToken) {
                is TagsResult -> {
                    TokenType.CardType
                }
                is NewWordOrPhraseState -> {
                    TokenType.NewWordOrPhraseType
                }
                is GrammarTagsResult -> {
                    TokenType.WordType
                }
            },
            uiTokens = finalList,
            meaningsList = mergedMeaningListAfterFilter,
            showTabs = tagsList.size > 1,
            isPopupActive = isPopupFlag
        )
    )
}
