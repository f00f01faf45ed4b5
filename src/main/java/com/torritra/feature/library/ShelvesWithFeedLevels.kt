/*
 * Resolves a language code and the learning levels enabled for it, falling back to the session's
 * current code when no language is given.
 */
package com.torritra.feature.library

import com.torritra.core.model.LearningLevel
import com.torritra.core.model.language.Language

class ShelvesWithFeedLevels(private val model: LibraryViewModel) {

    suspend operator fun invoke(
        language: Language?,
        levelsByLanguage: Map<String, Map<LearningLevel, Boolean>>
    ): Pair<String, List<LearningLevel>> {
        val languageCode = language?.code ?: model.userSession.currentLanguageCode()
        // Keeps only levels mapped to true, so {x=true, y=false} gives [x]; a code missing from
        // the map yields an empty list.
        val levels = levelsByLanguage[language?.code ?: model.userSession.currentLanguageCode()]
            ?.filterValues { it }?.keys?.toList() ?: emptyList()
        return languageCode to levels
    }
}
