package com.torritra.feature.reader

import com.torritra.core.model.token.TextTokenType
import com.torritra.core.model.token.TokenRelatedPhrase
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import com.torritra.core.common.util.TextNormalizer

/**
 * Handles each `(TokenRelatedPhrase, Boolean)` emission of the reader data source's
 * phrase flow.
 *
 * 1. When the flag is set, checks whether the selected token already belongs to a
 *    highlighted phrase on the current page; if so, no scan is done.
 * 2. Otherwise scans the page's [ReaderToken]s for a contiguous run whose words match the
 *    phrase term. If that run contains the selected token, a synthetic
 *    [TextTokenType.POTENTIAL_PHRASE] token is built and highlighted.
 * 3. When the flag is set and [ReaderPageViewModel.lastHighlight] is empty, it is set to
 *    [ReaderPageViewModel.pendingToken].
 */
internal class PhraseFlowAction(
    private val fragment: ReaderPageFragment,
) : FlowCollector<Pair<TokenRelatedPhrase, Boolean>> {
    override suspend fun emit(value: Pair<TokenRelatedPhrase, Boolean>) {
        val (phrase, bl) = value

        val pageViewModel = fragment.pageViewModel()

        val normalizedTerm = phrase.normalizedTerm

        // True when the selected token already belongs to a highlighted phrase.
        var alreadyHighlighted = false
        if (bl) {
            val token = pageViewModel.selectedToken
            if (token != null) {
                for (highlight in pageViewModel.phraseHighlights.value) {
                    if (highlight.tokenMap[token.text] != null &&
                        pageViewModel.matchesPhrase(highlight.phrase, token)
                    ) {
                        alreadyHighlighted = true
                        break
                    }
                }
            }
        }

        if (!alreadyHighlighted) {
            // -1 when nothing is selected.
            val startIdx = pageViewModel.selectedToken?.startIndex ?: -1
            val endIdx = pageViewModel.selectedToken?.endIndex ?: -1

            // Scan phrase-term words against the current page's tokens to find a run
            // that spells out the whole term.
            val termWords: List<String> = normalizedTerm.split(" ")
            val candidateTokens = ArrayList<ReaderToken>()
            val sb = StringBuilder()
            val pageData = pageViewModel.phraseData.value
            if (pageData != null) {
                val pageTokens = pageData.tokens
                var termCursor = 0
                var tokenPos = 0
                for (token2 in pageTokens) {
                    // The cursor bound stops indexing past the term once all words matched;
                    // further tokens then count as mismatches and close the run.
                    val matched = termCursor < termWords.size &&
                        TextNormalizer.normalize(token2.text, pageViewModel.locale) ==
                        TextNormalizer.normalize(termWords[termCursor], pageViewModel.locale)
                    if (matched) {
                        candidateTokens.add(token2)
                        sb.append(token2.text)
                        sb.append(" ")
                        termCursor++
                    }
                    // A run ends on the first mismatch or on the last page token, so a phrase
                    // ending the page is still checked.
                    if (!matched || tokenPos == pageTokens.size - 1) {
                        val joined = sb.toString().trim { it <= ' ' }
                        // Both conditions are required: the run must spell the whole term and
                        // include the exact selected token, matching both start and end index.
                        if (joined == normalizedTerm &&
                            candidateTokens.any { t -> t.startIndex == startIdx && t.endIndex == endIdx }
                        ) {
                            // The run contains the selected token: highlight it as a phrase.
                            val phraseFirstToken = candidateTokens[0]
                            val syntheticToken = ReaderToken(
                                startIndex = phraseFirstToken.startIndex,
                                endIndex = candidateTokens.last().endIndex,
                                text = normalizedTerm,
                                startOffset = phraseFirstToken.startOffset,
                                type = TextTokenType.POTENTIAL_PHRASE,
                            )
                            // Clearing highlightItem first makes the later assignment a fresh
                            // value, even if the same item was shown before.
                            pageViewModel.highlightItem.value = null
                            pageViewModel.pendingToken.value = pageViewModel.selectedToken
                            // Reset here so the flag-driven step below fills lastHighlight from
                            // the pending token just stored.
                            pageViewModel.lastHighlight.value = null
                            pageViewModel.highlightItem.value = pageViewModel.toHighlightItem(syntheticToken)
                            break
                        }
                        // A mismatched token resets the run but is not retried as a term start, so
                        // a term whose first word repeats just before the run is missed.
                        sb.delete(0, sb.length)
                        candidateTokens.clear()
                        termCursor = 0
                    }
                    tokenPos++
                }
            }
        }

        // This runs whether or not a phrase was found or already highlighted, but only fills
        // lastHighlight when it is still empty.
        if (bl) {
            val model = fragment.pageViewModel()
            if (model.lastHighlight.value == null) {
                model.lastHighlight.update { model.pendingToken.value }
            }
        }
    }
}
