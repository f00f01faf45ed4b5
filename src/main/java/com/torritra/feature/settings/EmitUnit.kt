/*
 * Pushes a single Unit into the view model's onFlowStart stream via tryEmit.
 */
package com.torritra.feature.settings

internal suspend fun emitUnit(viewModel: ReaderSettingsViewModel) {
    viewModel.onFlowStart.tryEmit(Unit)
}
