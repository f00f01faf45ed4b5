/*
 * Hands the given notes unchanged to the view model's updateNotes.
 */
package com.torritra.core.token

internal suspend fun saveNotes(fragment: TokenFragment, notes: String) {
    fragment.viewModel.updateNotes(notes)
}
