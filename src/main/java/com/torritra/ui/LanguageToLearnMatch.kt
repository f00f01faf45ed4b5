/*
 * Returns the first entry whose code matches the active code; a null list, blank code or no match
 * gives null.
 */
package com.torritra.ui

import com.torritra.core.model.language.LanguageToLearn

internal fun findLanguageToLearn(
    languagesToLearn: List<LanguageToLearn>?,
    activeLanguageCode: String?
): LanguageToLearn? {
    if (activeLanguageCode.isNullOrBlank() || languagesToLearn == null) return null
    return languagesToLearn.find { it.code == activeLanguageCode }
}
