package languages

import com.torritra.core.model.language.LanguageSupport

// What the reader settings offer a language, by its code (see LanguageSupport).

/** A language that the reader treats apart: its scripts, its transliteration or its word spaces. */
fun String.isSupportedByReader(): Boolean =
    LanguageSupport.hasScriptOptions(this) || isSupportedWithRomaji() || canShowSpacesBetweenWords()

/** Written without spaces between words, so the reader can put them in. */
fun String.canShowSpacesBetweenWords(): Boolean = !LanguageSupport.usesWordSpaces(this)

/** Words in another alphabet that can show a Latin transliteration. */
fun String.isSupportedWithRomaji(): Boolean = LanguageSupport.hasLatinTransliteration(this)
