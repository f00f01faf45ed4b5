package com.torritra.core.model.library

import com.torritra.core.model.ContentType
import com.torritra.core.model.LearningLevel

/**
 * A library search as the user last set it for a shelf and language: its order, the content it
 * looks in and the levels it takes (all of them while none is taken).
 */
data class LibrarySearchQuery(
    var sort: Sort = Sort.Position,
    var contentType: ContentType? = null,
    var levels: Map<LearningLevel, Boolean> = emptyMap(),
) {
    /** The lowest and highest level that the search takes. */
    fun levels(): Pair<LearningLevel, LearningLevel> {
        val taken = LearningLevel.entries.filter { levels[it] == true }.ifEmpty { LearningLevel.entries }
        return taken.first() to taken.last()
    }
}
