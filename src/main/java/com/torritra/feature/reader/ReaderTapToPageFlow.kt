/*
 * Collects the repository's toggle setting, skipping repeated values, and hands each change to
 * ReaderTapToPageCollector to update tapToPage.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.collectLatest

public class ReaderTapToPageFlow(
  private val viewModel: ReaderViewModel,
) {
  public suspend fun run() {
    viewModel.settingsRepository.toggleSetting().distinctUntilChanged().collectLatest(ReaderTapToPageCollector(viewModel))
  }
}
