/*
 * Emits the locales that the current sentence has no translation for, matching translation keys
 * against locale codes. A null locale list stays null, and a null sentence or translation list
 * keeps every locale.
 */
package com.torritra.feature.edit

import com.torritra.core.model.language.DictionaryLocale
import com.torritra.core.model.lesson.LessonTranslationSentence
import kotlinx.coroutines.flow.FlowCollector

internal class SentenceEditPageViewModelFilterAddableLocales {
    suspend operator fun FlowCollector<List<DictionaryLocale>?>.invoke(
        sentence: LessonTranslationSentence?,
        locales: List<DictionaryLocale>?,
    ) {
        emit(locales?.filter { locale -> sentence?.translations?.find { it.key == locale.code } == null })
    }
}
