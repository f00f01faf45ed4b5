package com.torritra.core.model.language

/** An online dictionary of a language: its name, the locale it translates to, its address and its place among the user's. */
data class DictionaryData(
    val id: Int,
    val name: String = "",
    val languageTo: String? = null,
    val url: String? = null,
    val order: Int = -1,
) {
    /** The locale that the dictionary translates to. */
    val languageCode: String get() = languageTo.orEmpty()

    /** The dictionary's address, with %s where the looked-up text goes. */
    fun url(): String = url.orEmpty()

    /** What the dictionary looks up for [word]: the word itself. */
    fun meaningFor(word: String): String = word
}
