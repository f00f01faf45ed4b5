/*
 * Collects highlight styles from the settings repository, drops consecutive duplicates, and stores
 * each new one through ReaderViewModelHighlightStyleCollector.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.collectLatest

public class ReaderViewModelHighlightStyleFlow(
  private val viewModel: ReaderViewModel,
) {
  public suspend fun run() {
    viewModel.settingsRepository.highlightStyle().distinctUntilChanged().collectLatest(ReaderViewModelHighlightStyleCollector(viewModel))
  }
}
