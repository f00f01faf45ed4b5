/*
 * Publishes a fresh displayed list only when isEditing holds false; true or null leaves it
 * unchanged.
 */
package com.torritra.feature.playlist

internal fun PlaylistViewModel.refreshDisplayedList() {
    if (isEditing.value == false) {
        displayedItems.value = getDisplayedList()
    }
}
