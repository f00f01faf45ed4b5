package com.torritra.feature.reader

import state.StateUpdater

public class ReaderTapToPageCollector(
  private val viewModel: ReaderViewModel,
) : suspend (Boolean) -> Unit {
  public override suspend fun invoke(value: Boolean) {
    // Pushes each new setting value into tapToPage; the third argument is passed as null.
    StateUpdater.update(value, viewModel.tapToPage, null)
  }
}
