/*
 * Enumerates three token kinds: card, word, and new word or phrase.
 */
package com.torritra.core.model.token

enum class TokenType {
    CardType,
    WordType,
    NewWordOrPhraseType
}
