/*
 * Turns each sentence into a LessonPage after setting every token's displayTransliteration from
 * the script the learner chose for the profile language. Japanese, Mandarin, traditional Chinese
 * and Cantonese each read their own script state, and other languages fall back to Latin. Every
 * page gets the same lesson title, description, image and header flag.
 */
package com.torritra.feature.reader

import com.torritra.core.model.LanguageLearn
import com.torritra.core.model.lesson.Lesson
import com.torritra.core.ui.ImageSize
import com.torritra.core.ui.ViewUtils
import com.torritra.core.model.language.LanguageSupport

internal fun ReaderViewModel.lessonPages(lesson: Lesson, lessons: List<PhraseData>): List<LessonPage> {
    // Tokens are mutated in place, so the sentences passed in change as well as being wrapped.
    return lessons.map { sentence ->
        sentence.tokens.forEach { token ->
            val languageCode = profileStore.languageCode()
            val prefer = if (LanguageSupport.hasScriptOptions(languageCode)) {
                // An unmatched script choice or a missing transliteration field gives an empty
                // string, which clears the display.
                when (languageCode) {
                    // Furigana joins the chunk and its reading with three asterisks and is empty
                    // if either part is null; hiragana has its spaces removed.
                    LanguageLearn.Japanese.code -> when (japaneseScript.state.value) {
                        "Romaji" -> token.transliteration?.romaji ?: ""
                        "Furigana" ->
                            token.transliteration?.furigana?.let { furigana ->
                                if (furigana.chunk != null && furigana.furigana != null) {
                                    "${furigana.chunk}***${furigana.furigana}"
        } else {
            ""
        }
    } ?: ""
                        "Hiragana" -> token.transliteration?.hiragana?.replace(" ", "") ?: ""
                        else -> ""
                    }
                    LanguageLearn.Mandarin.code -> when (mandarinScript.state.value) {
                        "Pinyin" -> token.transliteration?.pinyin ?: ""
                        "Traditional" -> token.transliteration?.hant ?: ""
                        else -> ""
                    }
                    LanguageLearn.ChineseTraditional.code -> when (traditionalChineseScript.state.value) {
                        "Pinyin" -> token.transliteration?.pinyin ?: ""
                        "Simplified" -> token.transliteration?.hans ?: ""
                        else -> ""
                    }
                    LanguageLearn.Cantonese.code -> when (cantoneseScript.state.value) {
                        "Jyutping" -> token.transliteration?.jyutping ?: ""
                        "Simplified" -> token.transliteration?.hans ?: ""
                        else -> ""
                    }
                    else -> {
                        // Latin is shown only if the language supports it and the transliteration
                        // script is Latin.
                        if (LanguageSupport.hasLatinTransliteration(languageCode) && transliterationScript.state.value == "Latin") {
                            token.transliteration?.latin ?: ""
                        } else {
                            ""
                        }
                    }
        }
            } else {
                // Tokens of languages without script options keep their current value
                return@forEach
            }
            // A transliteration equal to the token text, ignoring case, is blanked so the word
            // isn't shown twice; for example, latin "Paris" for the text "paris" gives "".
            token.displayTransliteration = if (prefer.equals(token.text, ignoreCase = true)) {
                ""
            } else {
                prefer
            }
        }
        // The description falls back to an empty string, and the image URL is resized to medium.
        LessonPage(
            content = sentence,
            title = lesson.title,
            description = lesson.description ?: "",
            imageUrl = ViewUtils.resizedImageUrl(lesson.imageUrl, lesson.originalImageUrl, ImageSize.Medium),
            showHeader = showPageHeader(),
            lessonId = lesson.id,
        )
    }
}
