package com.torritra.core.model.language

/** A number of the language's progress that the statistics screens show, chart and let the user adjust. */
enum class LanguageProgressMetric {
    ListeningHours,
    WordsOfReading,
    WrittenWords,
    SpeakingHours,
    KnownWords,
    LingQsCreated,
    LearnedLingQs,
    CoinsEarned,
    StudyTime,
    ReadingSpeed,
}
