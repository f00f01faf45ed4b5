package com.torritra.core.model.lesson

/** A lesson's status, or the lock that a lesson carries while its audio is made, as the API sends them. */
enum class LessonStatus(val value: String) {
    PRIVATE("private"),
    SHARED("shared"),
    INACESSIBLE("inaccessible"),
    INACESSIBLE_I("inaccessible_i"),
    GENERATE_TTS("generate_tts"),
}
