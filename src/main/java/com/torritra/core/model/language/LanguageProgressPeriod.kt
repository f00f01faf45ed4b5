package com.torritra.core.model.language

/** The span of time that the statistics screens sum up; [key] is the server's period. */
enum class LanguageProgressPeriod(val key: String) {
    Week("week"),
    Month("month"),
    Year("year"),
    All("all"),
}
