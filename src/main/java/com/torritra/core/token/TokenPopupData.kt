package com.torritra.core.token

import android.os.Parcelable
import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.model.token.TokenType
import kotlinx.parcelize.Parcelize

/**
 * What a screen hands the word popup when it opens it for a word or phrase: the [word], what kind
 * of token it is, how the popup first shows and which screen it serves. A reader page adds where
 * the word stands (its lines on screen, its offsets in the text, its paragraph) and the card data
 * it already has; a list adds the word's status, card and source and the meanings it shows.
 */
@Parcelize
data class TokenPopupData(
    val word: String,
    val tokenType: TokenType = TokenType.WordType,
    val viewState: TokenViewState = TokenViewState.Collapsed,
    val controllerType: TokenControllerType = TokenControllerType.Lesson,
    val status: String? = null,
    val tokenId: Int? = null,
    val sourceId: Int? = null,
    val meaningData: TokenFragmentData? = null,
    val meaningsByLocale: Map<String, String?> = emptyMap(),
    val startY: Int = 0,
    val endY: Int = 0,
    val startOffset: Int = 0,
    val endOffset: Int = 0,
    val paragraphIndex: Int = 0,
    val selectionStart: Int = 0,
    val selectionEnd: Int = 0,
    /** The user marked the new word unknown or known before the popup came (a tap on a page's new words). */
    val unknownStatusByUser: Boolean = false,
    val knownStatusByUser: Boolean = false,
) : Parcelable {
    val term: String get() = word
    val tokenControllerType: TokenControllerType get() = controllerType
    val type: TokenType get() = tokenType
    val startIndex: Int get() = startOffset
    val endIndex: Int get() = endOffset
}
