package languages

import com.torritra.core.model.LanguageLearn
import com.torritra.core.model.language.LanguageSupport
import com.torritra.core.model.settings.CantoneseScript
import com.torritra.core.model.settings.ChineseScript
import com.torritra.core.model.settings.ChineseTraditionalScript
import com.torritra.core.model.settings.JapaneseScript
import com.torritra.core.model.settings.LatinScript
import java.util.Locale

/**
 * The transliteration that the profile keeps for a review mode: [setting] (a lowercased script
 * name) when it names one of the scripts of [languageCode], else null, which sends nothing.
 */
fun transliterationSetting(setting: String, languageCode: String): String? {
    val names = transliterationNames(languageCode)
    return setting.takeIf { it in names.map { name -> name.lowercase(Locale.ROOT) } }
}

/** A language that a review can show in another script or transliteration. */
val String.hasTransliteration: Boolean get() = transliterationNames(this).isNotEmpty()

/** A language whose variants are its words in the Latin alphabet, or not (the Google list of the review's choices). */
fun isVariantLanguage(languageCode: String): Boolean = LanguageSupport.hasLatinTransliteration(languageCode)

/** The scripts (their names) that the review can show the words of [languageCode] in; none for most. */
fun transliterationNames(languageCode: String): List<String> =
    when {
        languageCode == LanguageLearn.Mandarin.code -> ChineseScript.entries.map { it.name }
        languageCode == LanguageLearn.ChineseTraditional.code -> ChineseTraditionalScript.entries.map { it.name }
        languageCode == LanguageLearn.Cantonese.code -> CantoneseScript.entries.map { it.name }
        languageCode == LanguageLearn.Japanese.code -> JapaneseScript.entries.map { it.name }
        LanguageSupport.hasLatinTransliteration(languageCode) -> LatinScript.entries.map { it.name }
        else -> emptyList()
    }
