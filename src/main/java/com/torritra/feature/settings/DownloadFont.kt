/*
 * Suspends while the view model's repository downloads the given reader font.
 */
package com.torritra.feature.settings

import com.torritra.core.font.ReaderFont
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.downloadFont(viewModel: SettingsSelectionViewModel, font: ReaderFont) {
    viewModel.repository.downloadFont(font)
}
