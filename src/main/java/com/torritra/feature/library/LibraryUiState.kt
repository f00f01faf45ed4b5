package com.torritra.feature.library

/** Where the library's loading stands, for the loader and error dialog of the screen. */
sealed class LibraryUiState {
    object Loading : LibraryUiState()
    object Success : LibraryUiState()
    object Empty : LibraryUiState()
    data class Error(val message: String) : LibraryUiState()
}
