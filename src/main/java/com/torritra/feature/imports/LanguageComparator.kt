/*
 * Orders languages by the natural ordering of their titles, with null titles first.
 */
package com.torritra.feature.imports

import com.torritra.core.model.language.Language

internal class LanguageComparator : Comparator<Language> {
    override fun compare(o1: Language, o2: Language) = compareValues(o1.title, o2.title)
}
