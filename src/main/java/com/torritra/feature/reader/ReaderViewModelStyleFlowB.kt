package com.torritra.feature.reader

import kotlinx.coroutines.flow.a_2
import kotlinx.coroutines.flow.collectLatest

public class ReaderViewModelStyleFlowB(
  private val viewModel: ReaderViewModel,
) {
  public suspend fun run() {
    // Same pattern as the primary style flow, but reads the secondary highlight style setting.
    a_2.l(viewModel.settingsRepository.secondaryHighlightStyle()).collectLatest(ReaderViewModelStyleCollectorB(viewModel))
  }
}
