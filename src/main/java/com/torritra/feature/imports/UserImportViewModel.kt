package com.torritra.feature.imports

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.mlkit.vision.documentscanner.GmsDocumentScanner
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.model.LearningLevel
import com.torritra.core.session.UserSessionViewModelDelegate
import com.torritra.feature.imports.data.UserImportSourceType
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The import form: keeps what the user typed and chose, sends the lesson to the server and tells
 * the screen the new lesson's id, to open it.
 */
@HiltViewModel
class UserImportViewModel @Inject constructor(
    private val lessonRepository: LessonRepository,
    private val userSession: UserSessionViewModelDelegate,
    private val importStore: ImportStore,
    private val textRecognitionManager: TextRecognitionManager,
    @ApplicationContext private val context: Context,
) : ViewModel() {
    private val state = MutableStateFlow<UserImportUiState>(UserImportUiState.Loading)
    val uiState: StateFlow<UserImportUiState> = state

    /** The language and id of each lesson made, once. */
    val importedLesson = mutableEventFlow<Pair<String, Int>>()

    private lateinit var data: UserImportUiState.Data

    /** What Retry tries again: the import, or the scan, or the form after a file that could not be read. */
    private var retry = ::import

    /** Starts the form for [type], with what a link or a share gave. */
    fun start(type: UserImportSourceType, url: String, text: String) {
        if (::data.isInitialized) {
            // Back from a selection screen: the form takes the language, course, level and tags chosen there.
            val chosen = importStore.languageState.value
            data = data.copy(language = chosen.code, course = chosen.title, level = chosen.level, tags = chosen.tags)
            state.value = UserImportUiState.Success(data)
            return
        }
        viewModelScope.launch {
            data = UserImportUiState.Data(
                source = type.name, url = url, text = text,
                language = userSession.observeProfile().first().language,
                course = "Quick Imports", level = LearningLevel.Beginner1.serverName,
            )
            importStore.saveState(SelectionState(code = data.language, name = data.course, level = data.level))
            state.value = UserImportUiState.Success(data)
        }
    }

    fun onAction(action: UserImportAction) {
        when (action) {
            is UserImportAction.UpdateTitle -> data = data.copy(lessonTitle = action.title)
            is UserImportAction.UpdateText -> data = data.copy(text = action.text)
            is UserImportAction.UpdateUrl -> data = data.copy(url = action.url)
            UserImportAction.Import -> import()
            UserImportAction.Scan -> scan()
            UserImportAction.Retry -> retry()
            else -> Unit
        }
    }

    private fun import() {
        retry = ::import
        val form = data
        state.value = UserImportUiState.Loading
        viewModelScope.launch {
            try {
                val url = form.url.takeIf { form.source == UserImportSourceType.URL.name }
                val lesson = lessonRepository.importLesson(form.language, form.lessonTitle, form.text, form.course, form.level, form.tags, url)
                state.value = UserImportUiState.Success(form)
                importedLesson.emit(form.language to lesson.id)
            } catch (e: Exception) {
                state.value = UserImportUiState.Error(e.message.orEmpty())
            }
        }
    }

    /** The picked text file's text becomes the lesson's text. */
    fun pickFile(uri: Uri) {
        viewModelScope.launch {
            try {
                val text = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(uri)?.use { it.reader().readText() } }
                state.value = UserImportUiState.Success(data.copy(file = uri, text = text.orEmpty()).also { data = it })
            } catch (e: Exception) {
                retry = ::showForm
                state.value = UserImportUiState.Error(e.message.orEmpty())
            }
        }
    }

    /** Back to the form as it was, after a file that could not be read. */
    private fun showForm() {
        state.value = UserImportUiState.Success(data)
    }

    /** Scans the document's pages; their recognised text becomes the lesson's text. */
    private fun scan() {
        retry = ::scan
        viewModelScope.launch {
            val pages = GmsDocumentScanner.scan(context).pages
            textRecognitionManager.recognize(data.language, pages, context.contentResolver).collect { result ->
                state.value = when (result.status) {
                    DataResource.Status.LOADING -> UserImportUiState.Loading
                    DataResource.Status.SUCCESS -> UserImportUiState.Success(data.copy(text = result.data.orEmpty()).also { data = it })
                    else -> UserImportUiState.Error(result.error?.message.orEmpty())
                }
            }
        }
    }
}
