/*
 * Treats an item as premium only when it has a positive price and its counter isn't completely
 * taken.
 */
package com.torritra.feature.collections

import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter

internal fun isPremiumCourse(libraryItem: LibraryItem, counter: LibraryItemCounter): Boolean {
    return libraryItem.price > 0 && !counter.isCompletelyTaken
}
