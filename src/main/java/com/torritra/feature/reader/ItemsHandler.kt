/*
 * Hands a page's vocabulary entries, with that page's position, to the reader view model's
 * setItems.
 */
package com.torritra.feature.reader

import com.torritra.core.model.token.VocabularyEntry

internal suspend fun ItemsHandler(
    fragment: ReaderPageFragment,
    position: Int,
    items: List<VocabularyEntry>,
): Unit = fragment.readerViewModel.setItems(position, items)
