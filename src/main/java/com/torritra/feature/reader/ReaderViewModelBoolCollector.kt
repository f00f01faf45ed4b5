package com.torritra.feature.reader

import state.StateUpdater

public class ReaderViewModelBoolCollector(
  private val viewModel: ReaderViewModel,
) : suspend (Boolean) -> Unit {
  public override suspend fun invoke(value: Boolean) {
    val _tmp: Boolean = value
    // Pushes each new setting value into toggleState; the third argument is passed as null.
    StateUpdater.update(_tmp, viewModel.toggleState, null)
  }
}
