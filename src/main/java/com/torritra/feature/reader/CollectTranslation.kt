/*
 * Shows each non-blank translation; blank values leave the previous text.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

suspend fun ReaderPageFragment.collectTranslation() {
  pageViewModel().translationFlow.collectLatest {
    if (it.isNotBlank()) {
      binding.tvTranslation.text = it
    }
  }
}
