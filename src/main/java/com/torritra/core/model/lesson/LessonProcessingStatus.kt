package com.torritra.core.model.lesson

/** What the server is still doing to a lesson (the lesson's isLocked value), as the API sends it. */
enum class LessonProcessingStatus(val value: String) {
    AI("ai"),
    AI_SPLITTING("ai_splitting"),
    TRANSCRIBE("transcribe"),
    DOWNLOAD_AUDIO("download_audio"),
    TRANSLATIONS("translations"),
    NORMALIZE("normalize"),
    EDIT_TEXT("edit_text"),
    GENERATE_TTS("generate_tts"),
    TIMESTAMPS("timestamps"),
    IMPORT("import"),
    ERROR("error"),
}
