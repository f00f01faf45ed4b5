package com.torritra.core.ui

/** Why the upgrade screen opens: the premium feature or limit that the user reached. */
enum class UpgradeReason {
    LIMIT_WORDS,
    LIMIT_IMPORTS,
    LIMIT_IMPORTS_WORDS,
    SENTENCES_TRANSLATIONS,
    CHALLENGES,
    PLAYLISTS,
    GENERATE_TTS,
    SIMPLIFY,
}
