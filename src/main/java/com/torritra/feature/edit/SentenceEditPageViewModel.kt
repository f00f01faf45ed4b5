/*
 * Holds the state of one sentence's edit page. The state is the sentence, whether notes show,
 * whether audio plays and the audio timestamp. pages rebuilds the adapter's rows whenever any of
 * these changes, and locales offers the locales the sentence still lacks. Each edit runs through
 * launchEdit under a key, so a new edit cancels the one still running under the same key.
 */
package com.torritra.feature.edit

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.model.lesson.LessonTranslationSentence
import com.torritra.core.player.AudioPlayer
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** One sentence of a lesson being edited: its text, translations, notes and audio bounds. */
@HiltViewModel
class SentenceEditPageViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    val lessonRepository: LessonRepository,
    val languageRepository: LanguageRepository,
    val audioPlayer: AudioPlayer,
    private val preferenceStore: PreferenceStore,
) : ViewModel() {
    val lessonId: Int = savedStateHandle["lessonId"]!!

    /** The sentence's number in the lesson, from 1. */
    val sentenceIndex = MutableStateFlow(savedStateHandle["sentenceIndex"] ?: 1)
    /**
     * With no showAudio argument, as when ItemListener opens the page, audio is shown.
     */
    val showAudio: Boolean = savedStateHandle["showAudio"] ?: true
    val sentence = MutableStateFlow<LessonTranslationSentence?>(null)
    val isLoading = MutableStateFlow(false)
    val isPlaying = MutableStateFlow(false)
    val audioTimestamp = MutableStateFlow(0L)
    val showNotes = MutableStateFlow(false)

    /** What the page's steps ask of the user's settings and of the player. */
    inner class Preferences {
        // first() reads the interface language as it is now and doesn't keep observing it.
        suspend fun getLanguageCode(): String = preferenceStore.interfaceLanguage().first()
        fun pausePlayer() = audioPlayer.pause()
    }

    val preferences = Preferences()

    /**
     * Eagerly starts the combination when the view model is created. The rows are then ready
     * before the page collects them, and the list is empty until the first build.
     */
    val pages = combineTransform(sentence, showNotes, isPlaying, audioTimestamp) { sentence, notes, playing, time ->
        with(SentenceEditPageViewModelBuildAdapterItems(this@SentenceEditPageViewModel)) { invoke(sentence, notes, playing, time) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The locales that the sentence has no translation in yet; null until they are loaded. */
    val locales = combineTransform(
        sentence,
        languageRepository.observeActiveLanguage().filterNotNull().transformLatest { language ->
            with(SentenceEditPageViewModelLoadLocales(this@SentenceEditPageViewModel)) { invoke(language) }
        }.onStart { emit(null) },
    ) { sentence, locales ->
        with(SentenceEditPageViewModelFilterAddableLocales()) { invoke(sentence, locales) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The running edit job for each key. A translation edit's key is its locale.
     */
    private val edits = HashMap<String, Job>()

    init {
        // Both helpers run in viewModelScope and stop when the view model is cleared.
        viewModelScope.launch { SentenceEditPageViewModelObserveSentenceIndex(this@SentenceEditPageViewModel)() }
        viewModelScope.launch { SentenceEditPageViewModelCollectTimestamps(this@SentenceEditPageViewModel)() }
    }

    suspend fun loadSentence(index: Int) = SentenceEditPageViewModelLoadSentence(this).invoke(index)

    /** Runs [edit], first stopping the one still waiting under the same [key], so typing saves once. */
    private fun launchEdit(key: String, edit: suspend () -> Unit) {
        // Cancelling the older job stops it only at its next suspension point. If the user types
        // "a" and then "b" quickly, the save for "a" is dropped while it still waits.
        edits.remove(key)?.cancel()
        edits[key] = viewModelScope.launch { edit() }
    }

    fun editSentence(text: String) = launchEdit("sentence") { SentenceEditPageViewModelEditSentence(this, text)() }

    /**
     * Keying by locale keeps edits to different translations from cancelling each other.
     */
    fun editTranslation(text: String, key: String) =
        launchEdit(key) { SentenceEditPageViewModelEditSentenceTranslation(this, text, key)() }

    fun editNotes(notes: String) = launchEdit("notes") { SentenceEditPageViewModelEditNotes(this, notes)() }

    fun addLocale(locale: String) = launchEdit("add") { SentenceEditPageViewModelAddSentenceLocaleTranslation(this, locale)() }

    /**
     * All audio edits share the key "audio", so any one of them cancels the audio edit still
     * running.
     */
    fun editAudio(start: Int, end: Int) = launchEdit("audio") { SentenceEditPageViewModelEditAudio(this, start, end)() }

    fun setAudioTimestamp(percentage: Int, playbackDuration: Int) =
        launchEdit("audio") { SentenceEditPageViewModelSetAudioTimestamp(this, percentage, playbackDuration)() }

    fun startPlusThree() = launchEdit("audio") { SentenceEditPageViewModelStartPlusThree(this)() }

    fun copyPrevious() = launchEdit("audio") { SentenceEditPageViewModelCopyPrevious(this)() }

    /**
     * A second tap cancels the first tap's job while that job is still running.
     */
    fun onAudioClicked() = launchEdit("play") { SentenceEditPageViewModelOnAudioClicked(this)() }

    /**
     * update flips the value in one step, and the change makes pages rebuild the rows.
     */
    fun toggleNotes() = showNotes.update { !it }
}
