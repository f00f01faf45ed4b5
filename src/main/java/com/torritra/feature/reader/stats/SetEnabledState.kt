/*
 * Atomically sets enabledState to isPremium, ignoring its previous value.
 */
package com.torritra.feature.reader.stats

import kotlinx.coroutines.flow.update

internal fun LessonCompleteViewModel.setEnabledState(isPremium: Boolean) {
    enabledState.update {
        isPremium
    }
}
