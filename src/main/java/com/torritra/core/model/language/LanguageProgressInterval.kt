package com.torritra.core.model.language

/** The span of time that language progress covers; [value] is the server's interval. */
enum class LanguageProgressInterval(val value: String) {
    Today("day"),
    LastWeek("week"),
}
