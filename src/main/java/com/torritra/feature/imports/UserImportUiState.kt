package com.torritra.feature.imports

import android.net.Uri

/** What the import screen shows: loading, the form's data, or an error with its message. */
sealed interface UserImportUiState {
    object Loading : UserImportUiState

    data class Success(val data: Data) : UserImportUiState

    data class Error(val message: String) : UserImportUiState

    /** The import's fields; [source] is the source type's name, [level] a level's server name. */
    data class Data(
        val source: String,
        val lessonTitle: String = "",
        val text: String = "",
        val url: String = "",
        val language: String = "",
        val course: String = "",
        val level: String = "",
        val tags: List<String> = emptyList(),
        val file: Uri? = null,
    )
}
