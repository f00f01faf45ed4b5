package com.torritra.feature.reader

import kotlinx.coroutines.flow.a_2
import kotlinx.coroutines.flow.collectLatest

public class ReaderViewModelStyleFlowA(
  private val viewModel: ReaderViewModel,
) {
  public suspend fun run() {
    // Runs until cancelled, mirroring the stored primary highlight style into the view model.
    a_2.l(viewModel.settingsRepository.highlightStyle()).collectLatest(ReaderViewModelStyleCollectorA(viewModel))
  }
}
