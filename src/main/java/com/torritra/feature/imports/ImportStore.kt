package com.torritra.feature.imports

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Inject
import javax.inject.Singleton

/** The import's language, course, level and tags, which the form and its selection screens share. */
@Singleton
class ImportStore @Inject constructor() {
    val languageState = MutableStateFlow(SelectionState())

    fun stateFlow(): StateFlow<SelectionState> = languageState

    fun saveState(state: SelectionState) {
        languageState.value = state.copy()
    }
}

/** The import's language [code], its course [name], its tags and its [level]'s server name. */
data class SelectionState(val code: String = "", var name: String = "", val tags: List<String> = emptyList(), val level: String = "") {
    val title: String get() = name
}
