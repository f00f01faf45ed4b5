/*
 * Shows a sentence's translation in the language given as text, calling showTranslationFallback
 * when the sentence, a matching translation or its text is missing.
 */
package com.torritra.feature.reader

import com.torritra.core.model.lesson.LessonTranslationSentence

internal class PrepareSentenceTranslationHandler(
    private val model: ReaderPageViewModel,
    private val sentenceIndex: Int,
    private val text: String,
) {
    suspend operator fun invoke(sentence: LessonTranslationSentence?) {
        if (sentence == null) {
            model.showTranslationFallback(sentenceIndex)
        } else {
            // Chinese language codes are treated as interchangeable
            val translationLanguages = hashSetOf(
                "zh-cn",
                "zh-t",
                "zh-tw",
                "zh",
            )
            // Only text is lowercased. With "ZH-TW", the first translation tagged with any listed
            // code, such as "zh", is taken.
            val sentenceTranslation = if (translationLanguages.contains(text.lowercase())) {
                sentence.translations.find { translationLanguages.contains(it.language) }
            } else {
                sentence.translations.find { it.language == text }
            }
            // Empty text falls back. A null translation gives a null length, which is not 0, so
            // the elvis below handles it.
            if (sentenceTranslation?.text?.length != 0) {
                sentenceTranslation?.also {
                    model.translationState.value = it.text
                } ?: model.showTranslationFallback(sentenceIndex)
            } else {
                model.showTranslationFallback(sentenceIndex)
            }
        }
    }
}
