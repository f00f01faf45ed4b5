/*
 * Keeps the review result's transliteration text in step with a flow of pairs that hold the
 * selected transliteration type and a result. The language code decides which type names are
 * recognised. The type name, compared without regard to case, picks which field of the result's
 * transliteration is shown, while unmatched names and "Off" clear the text.
 */
package com.torritra.feature.review.activities

import com.torritra.core.model.LanguageLearn
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.model.language.LanguageSupport

/**
 * Suspends while collecting the flow, so it must be launched from a coroutine, and each emission
 * overwrites binding.transliterationText.
 */
internal suspend fun ReviewActivityResultFragment.collectTransliterations() {
    reviewViewModel.transliterationTypeAndResult.collectLatest { tsTypeResultPair ->
        val t = tsTypeResultPair.first
        // A pair with a null result leaves the text as it was, while a null transliteration sets
        // the text to null.
        tsTypeResultPair.second?.also { rsResult ->
            val transliteration = rsResult.transliteration
            binding.transliterationText.text =
                when (resultViewModel.languageSettings.languageCode) {
                    LanguageLearn.Mandarin.code -> {
                        when {
                            t.equals("Pinyin", ignoreCase = true) -> transliteration?.pinyin
                            t.equals("Traditional", ignoreCase = true) -> transliteration?.hant
                            t.equals("Off", ignoreCase = true) -> ""
                            else -> ""
                        }
                    }
                    // Unlike Mandarin, this branch offers Simplified instead of Traditional, so a
                    // Mandarin type of "Simplified" falls to else and shows an empty string.
                    LanguageLearn.ChineseTraditional.code -> {
                        when {
                            t.equals("Pinyin", ignoreCase = true) -> transliteration?.pinyin
                            t.equals("Simplified", ignoreCase = true) -> transliteration?.hans
                            t.equals("Off", ignoreCase = true) -> ""
                            else -> ""
                        }
                    }
                    LanguageLearn.Japanese.code -> {
                        when {
                            t.equals("Romaji", ignoreCase = true) -> transliteration?.romaji
                            // Furigana and Hiragana both show the hiragana field, so a type of
                            // "FURIGANA" on a Japanese card yields transliteration.hiragana.
                            t.equals("Hiragana", ignoreCase = true) || t.equals("Furigana", ignoreCase = true) -> transliteration?.hiragana
                            t.equals("Off", ignoreCase = true) -> ""
                            else -> ""
                        }
                    }
                    LanguageLearn.Cantonese.code -> {
                        when {
                            t.equals("Jyutping", ignoreCase = true) -> transliteration?.jyutping
                            t.equals("Simplified", ignoreCase = true) -> transliteration?.hans
                            t.equals("Off", ignoreCase = true) -> ""
                            else -> ""
                        }
                    }
                    else -> {
                        // Other languages show the latin transliteration unless it is turned off
                        if (LanguageSupport.hasLatinTransliteration(reviewViewModel.languageSettings.languageCode) && !t.equals("off", ignoreCase = true)) {
                            transliteration?.latin
                        } else {
                            ""
                        }
                    }
                }
        }
    }
}
