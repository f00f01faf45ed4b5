package com.torritra.core.model.language

/** An online dictionary of a language: its name, the locale it translates to, its address and its place among the user's. */
data class DictionaryData(
    val id: Int,
    val name: String = "",
    val languageTo: String? = null,
    val url: String? = null,
    val order: Int = -1,
)
