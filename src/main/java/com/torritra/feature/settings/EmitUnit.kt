package com.torritra.feature.settings

private suspend fun emitUnit(viewModel: ReaderSettingsViewModel) {
    // tryEmit does not suspend; it returns false when the emission cannot be delivered.
    viewModel.onFlowStart.tryEmit(Unit)
}
