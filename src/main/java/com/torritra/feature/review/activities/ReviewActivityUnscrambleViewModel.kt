package com.torritra.feature.review.activities

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.model.lesson.LessonTranslationSentence
import com.torritra.feature.review.ReviewShowEvent
import com.torritra.feature.review.data.ReviewActivityShow
import com.torritra.feature.review.views.unscramble.SentenceBuilderView
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** The arranged answer decides whether check and skip can be used: not before a word is placed. */
class UnscrambleListener(private val fragment: ReviewActivityUnscrambleFragment) : SentenceBuilderView.Listener {
    override fun onChanged(answer: String) {
        fragment.reviewViewModel.onEvent(
            ReviewShowEvent(if (answer.isEmpty()) ReviewActivityShow.SubmitSkipDisabled else ReviewActivityShow.SubmitSkipEnabled),
        )
    }
}

/**
 * The unscramble activity: the card's sentence (given in the fragment's arguments, with the
 * card's language, the user's translation locale, the card's meanings and the reviewed lesson) to
 * be put back in order, with its translation: the lesson's, else the card's meanings.
 */
@HiltViewModel
class ReviewActivityUnscrambleViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val lessonRepository: LessonRepository,
) : ViewModel() {
    /** The language learnt, and the language that translations are shown in. */
    class Settings(val learningLanguage: String, val languageCode: String)

    val settings = Settings(savedStateHandle.get<String>(ARG_LANGUAGE).orEmpty(), savedStateHandle.get<String>(ARG_LOCALE).orEmpty())
    private val lessonId = savedStateHandle.get<Int>(ARG_LESSON_ID) ?: 0
    private val meaning = savedStateHandle.get<String>(ARG_MEANING).orEmpty()

    val sentenceFlow = MutableStateFlow<LessonTranslationSentence?>(null)
    val translationFlow = MutableStateFlow("")

    /** The card has no sentence to arrange: the session goes on. */
    val nextEvents = mutableEventFlow<Unit>()

    init {
        val text = savedStateHandle.get<String>(ARG_SENTENCE).orEmpty()
        if (text.isBlank()) {
            viewModelScope.launch {
                nextEvents.subscriptionCount.first { it > 0 }
                nextEvents.emit(Unit)
            }
        } else {
            sentenceFlow.value = LessonTranslationSentence(0, lessonId, null, null, text)
        }
    }

    fun loadTranslation() {
        val text = sentenceFlow.value?.text ?: return
        viewModelScope.launch {
            val fromLesson = if (lessonId > 0) {
                runCatching {
                    lessonRepository.loadSentences(lessonId, settings.learningLanguage)
                    lessonRepository.sentenceEdits(lessonId).sentences.value.orEmpty().firstOrNull { text.trim() in it.text }
                        ?.translations?.find { it.language == settings.languageCode }?.text
                }.getOrNull()
            } else {
                null
            }
            translationFlow.value = fromLesson ?: meaning
        }
    }

    companion object {
        const val ARG_LANGUAGE = "language"
        const val ARG_LOCALE = "locale"
        const val ARG_SENTENCE = "sentence"
        const val ARG_MEANING = "meaning"
        const val ARG_LESSON_ID = "lessonId"
    }
}
