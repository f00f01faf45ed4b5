/*
 * On every settings change, clears the selected sentence item and resets the sentence notes
 * display.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderPageFragment.closeSentenceNotesOnChange() {
    readerViewModel.settingsRepository.settingsChanges().collectLatest {
        pageViewModel().selectedItem.value = null
        resetSentenceNotes()
    }
}
