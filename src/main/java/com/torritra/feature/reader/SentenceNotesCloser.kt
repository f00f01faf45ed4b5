package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

/**
 * Any settings change clears the selected item and resets the sentence notes.
 */
private suspend fun ReaderPageFragment.closeSentenceNotesOnChange() {
    readerViewModel.repository.settingsChanges().collectLatest {
        readerPageViewModel.selectedItem.value = null
        resetSentenceNotes()
    }
}
