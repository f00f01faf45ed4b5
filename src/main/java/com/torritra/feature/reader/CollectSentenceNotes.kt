/*
 * Shows the page's sentence note with its 1-based position in the reader's note list, or hides
 * both views. Only the page's note is emitted; the reader flow just retriggers it.
 */
package com.torritra.feature.reader

import android.view.View
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combineTransform
import com.torritra.core.ui.ViewUtils

suspend fun ReaderPageFragment.collectSentenceNotes() {
  val readerViewModel = readerViewModel
  val pageViewModel = pageViewModel()
  readerViewModel.sentenceNotesFlow
    .combineTransform(pageViewModel.sentenceNoteFlow) { _, sentenceNotes -> emit(sentenceNotes) }
    .collectLatest { sentenceNotes ->
      val index = readerViewModel.sentenceNotesState.value.indexOf(sentenceNotes) + 1
      // indexOf returns -1 when absent, so index 0 means the note is not listed.
      if (sentenceNotes.isNotBlank() && index > 0) {
        binding.sentenceNotes.text = sentenceNotes
        ViewUtils.show(binding.notesCount)
        binding.notesCount.text = String.format("%d", index)

        // Clicking the count toggles the note, logging analytics only when it opens.
        binding.notesCount.setOnClickListener {
          if (!ViewUtils.isVisible(binding.sentenceNotes)) {
            analytics.logEvent("Viewed Sentence Notes", null)
          }
          binding.sentenceNotes.visibility =
            if (binding.sentenceNotes.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
      } else {
        ViewUtils.hide(binding.notesCount)
        ViewUtils.hide(binding.sentenceNotes)
      }
    }
}
