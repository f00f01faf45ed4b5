package com.torritra.feature.settings.review

import kotlinx.coroutines.flow.FlowCollector

// The combined values only trigger a rebuild; the list itself comes from the view model.
internal suspend fun combineAlternateSettings(
    viewModel: ReviewSettingsViewModel,
    collector: FlowCollector<Any?>,
    settings: Array<Any?>,
) {
    // Emits the freshly built alternate list; the settings array argument is never read here
    // either.
    collector.emit(value = viewModel.buildAlternateSettingsItems())
}
