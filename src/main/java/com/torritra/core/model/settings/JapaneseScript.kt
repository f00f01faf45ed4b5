package com.torritra.core.model.settings

/** The reading that the reader shows over Japanese text (LessonPages reads it by name). */
enum class JapaneseScript(val serverId: Int) {
    Furigana(1),
    Hiragana(2),
    Romaji(3),
    Off(0),
    ;

    companion object {
        fun serverIdForName(name: String): Int? {
            return entries.find { it.name == name }?.serverId
        }
    }
}
