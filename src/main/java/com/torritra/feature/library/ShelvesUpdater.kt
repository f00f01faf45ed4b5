/*
 * Updates library shelves for the session language, filtered by the levels selected for it, and
 * prints any exception.
 */
package com.torritra.feature.library

import com.torritra.core.model.LearningLevel

class ShelvesUpdater(
    private val model: LibraryViewModel
) {
    suspend operator fun invoke() {
        try {
            // Keeps only levels mapped to true; a language with no entry gives an empty set.
            val levels = model.levelSelections.value[model.userSession.languageCode()]?.filterValues { it }?.keys.orEmpty()
            model.libraryRepository.updateShelves(
                languageCode = model.userSession.languageCode(),
                // All levels selected means no level filter
                levels = levels.map { it.serverName }.takeIf { it.size != LearningLevel.entries.size }
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
