package com.torritra.feature.reader

/** What the reader tells of a sentence's translation that was asked for. */
enum class TranslationPromptEvent { Loading, Paraphrasing, Failed }
