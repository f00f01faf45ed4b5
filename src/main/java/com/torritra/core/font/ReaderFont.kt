package com.torritra.core.font

/**
 * The fonts that the reader sets a lesson's text in, chosen per language. Rubik is the one font
 * that the code names; it suits every language, and is each language's default.
 */
enum class ReaderFont(val title: String) {
    Rubik("Rubik");

    companion object {
        /** The fonts offered for [languageCode]. */
        fun fontsForLanguage(languageCode: String): List<ReaderFont> = entries

        fun forLanguage(languageCode: String): List<ReaderFont> = fontsForLanguage(languageCode)

        fun defaultFont(languageCode: String): ReaderFont = fontsForLanguage(languageCode).first()

        /** The font of that title; an unknown name gives Rubik. */
        fun fromName(name: String): ReaderFont = entries.firstOrNull { it.title == name } ?: Rubik
    }
}

/** How the stores keep a font: by its title. */
object ReaderFontSerializer {
    fun serialize(font: ReaderFont): String = font.title

    fun deserialize(value: String): ReaderFont = ReaderFont.fromName(value)
}
