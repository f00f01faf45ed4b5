/*
 * Collects the secondary highlight style setting, skips consecutive repeats, and stores each
 * change into secondaryHighlightStyle through ReaderViewModelSecondaryHighlightStyleCollector.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.collectLatest

public class ReaderViewModelSecondaryHighlightStyleFlow(
  private val viewModel: ReaderViewModel,
) {
  public suspend fun run() {
    viewModel.settingsRepository.secondaryHighlightStyle().distinctUntilChanged().collectLatest(ReaderViewModelSecondaryHighlightStyleCollector(viewModel))
  }
}
