package com.torritra.feature.vocabulary

/** The vocabulary's language selection: cleared, or [languages] chosen with the term searched. */
sealed class SelectionEvent {
    object Cleared : SelectionEvent()
    data class Selected(val languages: Set<String>, val searchTerm: String?) : SelectionEvent()
}
