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
import kotlinx.coroutines.launch

/** A lesson's sentence edits as a whole: sending them to the server. */
@HiltViewModel
class LessonEditParentViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    val lessonRepository: LessonRepository,
    val session: UserSessionViewModelDelegate,
) : ViewModel() {
    val courseId: Int = savedStateHandle["lessonId"]!!
    val sentenceEdits = lessonRepository.sentenceEdits(courseId)
    val isLoading = MutableStateFlow(false)

    /** One event each time the edits are sent. */
    val events = mutableEventFlow<Unit>()

    fun send() = viewModelScope.launch { sendSentenceEdits() }
}
