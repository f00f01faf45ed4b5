package com.torritra.core.common.util

/** Locale codes that the app treats apart. */
object LocaleConstants {
    /** The code of the Mandarin voice of the eSpeak speech engine; it is no dictionary locale. */
    const val chineseESpeak = "cmn"
}
