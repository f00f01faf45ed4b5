/*
 * Recomputes how many pages the known cards complete, and shows the sentence mode tooltip once the
 * last completed page reaches the threshold.
 */
package com.torritra.feature.reader

import com.torritra.core.model.token.WordItem

internal suspend fun ReaderViewModel.checkCompletedPages(cards: Map<String, WordItem>) {
    val phrases = phrasesPaged.value
    if (phrases.isNotEmpty() && cards.isNotEmpty()) {
        val pagedPhrases = phrases.map { it.tokens }
        val completedPages =
            cards.countCompletedPages(
                pagedContent = pagedPhrases,
            )
        _completedPages.value = completedPages
        // For example, 3 completed pages give index 2, which is then checked against the
        // threshold.
        val currentPage = completedPages - 1
        if (currentPage >= getSentenceModeTooltipThreshold()) {
            showSentenceModeTooltip()
        }
    }
}
