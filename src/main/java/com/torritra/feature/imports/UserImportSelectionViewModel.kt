/*
 * Backs the selection screen for one import detail, whose type comes from the navigation
 * arguments. loadOptions fills the options in the way that type calls for. select writes the
 * user's choice into the shared ImportStore state, which the import form reads back when it
 * restarts. Loading, options and errors are exposed as flows, and helper objects that receive this
 * view model do the loading.
 */
package com.torritra.feature.imports

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.repository.CourseRepository
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.model.LearningLevel
import com.torritra.core.ui.FilterItem
import com.torritra.feature.imports.data.UserImportDetailType
import com.torritra.feature.search.getLevelString
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import javax.inject.Inject

/** The options of one import detail (language, course, level or tags) and the user's choice among them. */
@HiltViewModel
class UserImportSelectionViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    val importStore: ImportStore,
    val vocabularyRepository: CourseRepository,
    val languageRepository: LanguageRepository,
    val lessonRepository: LessonRepository,
    @ApplicationContext val context: Context,
) : ViewModel() {
    /**
     * The detail type is fixed for the view model's life and is read from the saved state handle,
     * not passed in later.
     */
    val detailType: UserImportDetailType = UserImportSelectionFragmentArgs.fromSavedStateHandle(savedStateHandle).detailType

    /**
     * This is the tag search text; FilterSelectionListener writes it as the user types.
     */
    val tagQuery = MutableStateFlow("")
    val requestDispatcher: CoroutineDispatcher = Dispatchers.IO
    val items = MutableStateFlow<List<FilterItem>>(emptyList())
    val loading = MutableStateFlow(false)
    val errorEvent = mutableEventFlow<Throwable>()

    /**
     * Each new items list goes, with the flow's collector, to SelectionItems, which decides what
     * options emits.
     */
    internal val options = items.transform { SelectionItems(this@UserImportSelectionViewModel).collect(this, it) }
    val isLoading: StateFlow<Boolean> = loading
    val errors = errorEvent

    /**
     * The collector starts once per view model, before any loadOptions call, and ends when
     * viewModelScope is cancelled.
     */
    init {
        viewModelScope.launch { ViewModelLanguageCollector(this@UserImportSelectionViewModel).run() }
    }

    /**
     * Runs the loader for detailType; a type without a branch leaves items empty. The context is
     * needed for the level names, which are localised strings.
     */
    fun loadOptions(context: Context) {
        viewModelScope.launch {
            when (detailType) {
                UserImportDetailType.Languages -> ViewModelCoursesLoader(this@UserImportSelectionViewModel, context).run()
                UserImportDetailType.Course -> FetchUserCourses(this@UserImportSelectionViewModel).run()
                UserImportDetailType.Tags -> ViewModelTagQueryCollector(this@UserImportSelectionViewModel).run()
                // Levels are built in place, one item per LearningLevel entry, with the server
                // name as the value. An item is marked selected when it equals the stored level,
                // e.g. the form's default Beginner1.
                UserImportDetailType.Level -> items.value = LearningLevel.entries.map {
                    FilterItem(type = 1, null, title = it.getLevelString(context), value = it.serverName, selected = it.serverName == importStore.languageState.value.level)
                }
                else -> Unit
            }
        }
    }

    /** Makes the option [value] the import's language, level or course, or adds the tag [value] to the import's tags or takes it away. */
    fun select(value: String) {
        // Reads the current stored state and saves a changed copy, so only the field for this
        // detail changes; Course and any other type store value as the name.
        val state = importStore.languageState.value
        importStore.saveState(
            when (detailType) {
                UserImportDetailType.Languages -> state.copy(code = value)
                UserImportDetailType.Level -> state.copy(level = value)
                // Tags toggle: with tags [a, b], selecting a gives [b], and selecting c gives [a,
                // b, c].
                UserImportDetailType.Tags -> state.copy(tags = if (value in state.tags) state.tags - value else state.tags + value)
                else -> state.copy(name = value)
            },
        )
    }
}

/** Tells the screen of [error]. */
internal fun MutableSharedFlow<Throwable>.post(error: Throwable) {
    // tryEmit never suspends, so post can be called from code that is not a coroutine.
    tryEmit(error)
}
