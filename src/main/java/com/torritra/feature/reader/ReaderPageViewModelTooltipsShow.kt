/*
 * Runs showWordTooltips in a new viewModelScope coroutine and returns at once.
 */
package com.torritra.feature.reader

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal fun ReaderPageViewModel.launchTooltips() {
    viewModelScope.launch { showWordTooltips() }
}
