/*
 * Chooses the title and description string ids for an empty vocabulary screen.
 */
package com.torritra.feature.vocabulary

internal fun emptyTitleDescription(
    query: String,
    isDictionarySet: Boolean,
): Pair<Int, Int> =
    if (query.isBlank() && !isDictionarySet) {
        Pair(R.string.vocabulary_empty_title_no_dictionary, R.string.vocabulary_empty_description_no_dictionary)
    } else {
        // -1: no description
        Pair(R.string.vocabulary_empty_title, -1)
    }
