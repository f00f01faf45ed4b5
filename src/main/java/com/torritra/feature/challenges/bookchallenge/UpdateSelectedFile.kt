/*
 * Stores the picked file's name with the File course type, then reads its whole content into
 * fileBytes.
 */
package com.torritra.feature.challenges.bookchallenge

import android.content.ContentResolver
import android.net.Uri
import kotlinx.coroutines.flow.update

suspend fun BookChallengeChooserParentViewModel.updateSelectedFile(
    fileName: String,
    contentResolver: ContentResolver,
    fileUri: Uri
) {
    val newState = bookState.uiState().value
        .copy(
            fileName = fileName,
            courseType = BookCourseType.File
        )
    bookState.updateState(newState)
    fileBytes.update {
        // A null stream leaves fileBytes null; use closes the stream once read.
        contentResolver.openInputStream(fileUri)?.use {
            it.readBytes()
        }
    }
}
