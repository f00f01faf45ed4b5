/*
 * Closed set of four token kinds, from WORD through PUNCT, used to tag text tokens.
 */
package com.torritra.core.model.token

enum class TextTokenType {
    WORD, PHRASE, POTENTIAL_PHRASE, PUNCT
}
