package com.torritra.core.model

/** The languages that the app treats apart (scripts, transliterations), by their language code. */
enum class LanguageLearn(val code: String) {
    Mandarin("zh"),
    ChineseTraditional("zh-t"),
    Cantonese("yue"),
    Japanese("ja"),
    Korean("ko"),
    Russian("ru"),
    Ukrainian("uk"),
    Bulgarian("bg"),
    Serbian("sr"),
    Greek("el"),
    Armenian("hy"),
}
