package com.torritra.feature.reader

/**
 * A lesson made from a web page's selection, as the lesson menu's footer and the reader's action
 * button show it (ObserveSettingsState): loading, failed, made ([Done], read with the button),
 * empty, or closed.
 */
sealed class SettingsSelectionViewModel {
    data object Loading : SettingsSelectionViewModel()
    data object Error : SettingsSelectionViewModel()
    data class Done(val lessonId: Int) : SettingsSelectionViewModel()
    class Empty : SettingsSelectionViewModel()
    data object Closed : SettingsSelectionViewModel()
}
