package com.torritra.feature.reader

import state.StateUpdater

public class ReaderViewModelBoolCollector(
  private val viewModel: ReaderViewModel,
) : suspend (Boolean) -> Unit {
  public override suspend fun invoke(value: Boolean) {
    // Pushes each new setting value into toggleState; the third argument is passed as null.
    StateUpdater.update(value, viewModel.toggleState, null)
  }
}
