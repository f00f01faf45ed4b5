/*
 * Imports the picked book file as a lesson, then joins or switches the book challenge with it. A
 * non-premium account with five or more imports gets the upgrade prompt instead. Otherwise a
 * one-shot flow runs the import with loading shown. A returned lesson adds one import to the
 * profile, saves its collection in the book state and starts joinOrChangeBook, which reads that
 * collection id.
 */
package com.torritra.feature.challenges.bookchallenge

import androidx.lifecycle.viewModelScope
import com.torritra.core.model.LearningLevel
import com.torritra.core.model.getServerName
import com.torritra.core.model.lesson.Lesson
import com.torritra.core.ui.UpgradeReason
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.torritra.core.common.util.ListConverter

suspend fun BookChallengeChooserParentViewModel.importBookFile() {
    val profile = userSession.observeAccount().first()
    val state = bookState.uiState().value
    // Accounts without premium are limited in how many lessons they can import
    if (!userSession.isPremium() && profile.importCount >= 5) {
        showUpgrade(UpgradeReason.LIMIT_IMPORTS)
    } else {
        flow<Lesson?> {
            val language = userSession.currentLanguage()
            // A missing file name gives an empty title; the title is the name without its extension.
            val title = state.fileName?.let { it.substringBeforeLast('.') } ?: ""
            // The full name, extension included, goes as the import type: for novel.epub the
            // import type is novel.epub while the title is novel.
            val text = state.fileName ?: ""
            // With no bytes read, an empty array is sent rather than failing here.
            val fileData = fileBytes.value ?: byteArrayOf()
            val lesson = importRepository.importLesson(
                language = language,
                url = null,
                importType = text,
                title = title,
                file = fileData,
                level = LearningLevel.Beginner1.getServerName().toInt(),
                tags = ListConverter.toList("Book")
            )
            emit(lesson)
        }.onStart { setLoading(true) }
            .catch {
                it.printStackTrace()
                setLoading(false)
                messages.showMessage("Error importing file")
            }
            .collectLatest {
                if (it != null) {
                    // The profile is read fresh and its count mutated in place before saving it
                    // through userSession.
                    val modifiedAccount = profileStore.observeProfile().first()
                    modifiedAccount.importCount++
                    userSession.updateAccount(modifiedAccount)
                    val itTemp = bookState.uiState().value
                    val newState = itTemp.copy(
                        collectionId = it.collectionId,
                        fileName = it.collectionTitle ?: state.fileName
                    )
                    bookState.updateState(newState)
                    // Runs in its own coroutine on the view model's dispatcher rather than inside
                    // the collector.
                    viewModelScope.launch(dispatcher) { joinOrChangeBook() }
                }
            }
    }
}
