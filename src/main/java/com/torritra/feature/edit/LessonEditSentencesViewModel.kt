/*
 * Asks the repository to load a lesson's sentences in the current language as soon as the view
 * model is created. The list itself comes from the repository's sentence edits, not from the load
 * call, and it appears once those are non-null.
 */
package com.torritra.feature.edit

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/** The lesson's sentences, loaded from the server when the edit screen opens. */
@HiltViewModel
class LessonEditSentencesViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    lessonRepository: LessonRepository,
    session: UserSessionViewModelDelegate,
) : ViewModel() {
    private val lessonId: Int = savedStateHandle["lessonId"]!!
    val isLoading = MutableStateFlow(true)
    /** One event each time the sentences could not be loaded. */
    val errors = mutableEventFlow<Unit>()
    val sentences = lessonRepository.sentenceEdits(lessonId).sentences.filterNotNull()

    init {
        viewModelScope.launch {
            // A failed load is caught here. Its trace is printed and one event goes out on errors.
            runCatching { lessonRepository.loadSentences(lessonId, session.currentLanguageCode) }
                .onFailure {
                    it.printStackTrace()
                    errors.tryEmit(Unit)
                }
            // Loading ends whether the load succeeded or failed.
            isLoading.value = false
        }
    }
}
