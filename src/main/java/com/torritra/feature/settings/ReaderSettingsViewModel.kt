package com.torritra.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.datastore.PreferenceStoreImpl
import com.torritra.core.model.settings.LessonHighlightStyle
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The reader settings sheet: the lesson text's size, line spacing, font and highlight style. */
@HiltViewModel
class ReaderSettingsViewModel @Inject constructor(
    val preferences: PreferenceStore,
    val userSession: UserSessionViewModelDelegate,
) : ViewModel() {
    /** The rows that the sheet shows; the fragment builds them on each [refresh]. */
    val mutablePages = MutableStateFlow<List<SettingsItem>>(emptyList())
    val pages: StateFlow<List<SettingsItem>> = mutablePages

    val lessonFontSize = preferences.lessonFontSizeFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, PreferenceStoreImpl.DEFAULT_LESSON_FONT_SIZE)
    val lessonLineSpacing = preferences.lessonLineSpacingFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, PreferenceStoreImpl.DEFAULT_LESSON_LINE_SPACING)
    val fontsByLanguage = preferences.readerFonts().stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())
    val lightHighlight = preferences.highlightStyle().stateIn(viewModelScope, SharingStarted.Eagerly, LessonHighlightStyle.Default)
    val darkHighlight = preferences.secondaryHighlightStyle().stateIn(viewModelScope, SharingStarted.Eagerly, LessonHighlightStyle.Default)

    /** Fires on each change of a setting that the sheet shows. */
    val refresh: Flow<Unit> =
        combine(lessonFontSize, lessonLineSpacing, fontsByLanguage, lightHighlight, darkHighlight) { _, _, _, _, _ -> }

    /** A slider moved to [progress]: the size (or spacing) moves one step towards it. */
    fun onSlide(key: ViewKeys, progress: Int) {
        viewModelScope.launch {
            when (key) {
                ViewKeys.LessonFontSize ->
                    LessonFontSizeUpdater(this@ReaderSettingsViewModel, progress - ReaderDisplayOptions.fontSizes.indexOf(lessonFontSize.value)).run()
                ViewKeys.LessonLineSpacing ->
                    LessonLineSpacingUpdater(this@ReaderSettingsViewModel, progress - ReaderDisplayOptions.lineSpacings.indexOf(lessonLineSpacing.value)).run()
                else -> Unit
            }
        }
    }
}
