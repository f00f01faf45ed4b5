/*
 * Copies each value of the highlight-style flow into the page view model's highlight style.
 */
package com.torritra.feature.reader

import com.torritra.core.model.settings.Theme
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.ViewUtils

suspend fun ReaderPageFragment.collectHighlightStyle() {
  pageViewModel().highlightStyleFlow.collectLatest { hasTextStyle ->
    when (ViewUtils.currentTheme(requireContext())) {
      // Other themes ignore the value, so the stored style stays unchanged.
      Theme.Light -> {
        pageViewModel().highlightStyle.value = hasTextStyle
      }
      else -> {}
    }
  }
}
