package com.torritra.feature.settings.review

import kotlinx.coroutines.flow.FlowCollector

// The combined values only trigger a rebuild; the list itself comes from the view model.
internal suspend fun combineSettings(
    viewModel: ReviewSettingsViewModel,
    collector: FlowCollector<Any?>,
    settings: Array<Any?>,
) {
    // Emits the freshly built settings list; the settings array argument is never read, so
    // ordering of flows does not matter.
    collector.emit(value = viewModel.buildSettingsItems())
}
