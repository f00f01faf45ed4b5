package com.torritra.feature.reader

import kotlinx.coroutines.flow.a_2
import kotlinx.coroutines.flow.collectLatest

public class ReaderViewModelBoolFlow(
  private val viewModel: ReaderViewModel,
) {
  public suspend fun run() {
    // collectLatest cancels an unfinished collector call when a newer setting value arrives.
    a_2.l(viewModel.settingsRepository.toggleSetting()).collectLatest(ReaderViewModelBoolCollector(viewModel))
  }
}
