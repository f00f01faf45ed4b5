package com.torritra.core.model.language

/**
 * A stat of language progress that the user adds to by hand or by speaking; [key] names the
 * field of [LanguageProgress] that the update adds to.
 */
enum class LanguageProgressUpdate(val key: String) {
    HoursListening("listeningTime"),
    WordsReading("readWords"),
    WordsWriting("writtenWords"),
    HoursSpeaking("speakingTime"),
}
