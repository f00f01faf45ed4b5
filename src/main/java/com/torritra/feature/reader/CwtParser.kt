package com.torritra.feature.reader

import com.torritra.core.model.token.TokenCwt
import com.torritra.core.model.token.TokenMeaning

/** A word's CWT as a meaning of the word, in the locale that [locale] names. */
object CwtParser {
    fun parse(cwt: TokenCwt, locale: String): TokenMeaning = TokenMeaning(locale = locale, text = cwt.translation)
}
