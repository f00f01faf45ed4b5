/*
 * Publishes each received shelf list to the view model's shelves state, replacing the previous
 * list.
 */
package com.torritra.feature.library

import com.torritra.core.model.library.LibraryShelf

class ShelvesCollector(
    private val model: LibraryViewModel
) {
    suspend operator fun invoke(
        shelves: List<LibraryShelf>
    ) {
        model.shelves.value = shelves
    }
}
