package com.torritra.feature.reader

import words.WordItem

/**
 * The position tells the reader which page the items belong to.
 */
internal suspend fun ItemsHandler(
    fragment: ReaderPageFragment,
    position: Int,
    items: List<WordItem>,
): Unit = fragment.readerViewModel().setItems(position, items)
