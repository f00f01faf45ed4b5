package com.torritra.feature.imports

/**
 * Receives each language state and discards it; collecting only keeps the flow active.
 */
internal class ViewModelLanguageCollectorNoop {
    // Emitted states are not used.
    suspend fun collect(newItem: SelectionState) {
    }
}
