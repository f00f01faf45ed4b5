package com.torritra.feature.reader

import com.torritra.core.model.settings.LessonHighlightStyle
import com.torritra.core.model.status.WordStatus

/**
 * A word of the page to highlight: its [token] and the theme colours (attributes) of its status;
 * an active one is drawn against the selected token, a marked one is a card.
 */
data class HighlightItem(
    val token: ReaderToken,
    val isActive: Boolean,
    val colorAttr: Int,
    val secondaryColorAttr: Int,
    val tertiaryColorAttr: Int,
    val isMarked: Boolean,
) {
    companion object {
        /** A new word is blue, a card yellow; known and ignored words are drawn plain. */
        fun of(token: ReaderToken, status: WordStatus) = when (status) {
            WordStatus.New -> HighlightItem(token, false, R.attr.colorWordNew, R.attr.colorWordNew, R.attr.colorTextDark, false)
            WordStatus.Card -> HighlightItem(token, false, R.attr.colorBronze, R.attr.colorWordCard, R.attr.contentColor, true)
            else -> null
        }
    }
}

/** The page's highlights in [style]: the words, the [selected] token and the [secondary] one, and those [pending]. */
data class HighlightState(
    val highlights: List<HighlightItem> = emptyList(),
    val selected: ReaderToken? = null,
    val style: LessonHighlightStyle = LessonHighlightStyle.Default,
    val secondary: ReaderToken? = null,
    val pending: List<HighlightItem> = emptyList(),
    val padding: Float = 0f,
)

/** A phrase of the page's cards, the [pageIndex]th, with the page's [tokens] that make it. */
class IndexedPhrase(val phrase: ReaderToken, val pageIndex: Int) {
    var tokens: List<ReaderToken> = emptyList()
    var tokenMap: Map<String, ReaderToken> = emptyMap()
}
