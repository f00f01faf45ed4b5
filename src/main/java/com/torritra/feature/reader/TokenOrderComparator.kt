package com.torritra.feature.reader

import java.util.Locale
import com.torritra.core.common.util.TextNormalizer
import com.torritra.core.model.token.VocabularyEntry

/** Orders entries by the position of their normalized term among the lesson's words; unmatched terms get -1. */
internal class TokenOrderComparator(
    private val words: Set<String>,
    private val locale: Locale
) : Comparator<VocabularyEntry> {
    override fun compare(o1: VocabularyEntry, o2: VocabularyEntry): Int {
        // Normalizes each term the same way lesson words were, so matches ignore case and form
        // differences as TextNormalizer defines them.
        val i1 = words.indexOfFirst { word -> word == TextNormalizer.normalize(o1.term, locale) }
        val i2 = words.indexOfFirst { word -> word == TextNormalizer.normalize(o2.term, locale) }
        // Unmatched terms get -1 and therefore sort before every matched one.
        return compareValues(i1, i2)
    }
}
