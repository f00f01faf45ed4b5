package com.torritra.feature.vocabulary

/** The vocabulary module's build constants, as Android's build writes them. */
object BuildConfig {
    const val LIBRARY_PACKAGE_NAME = "com.torritra.feature.vocabulary"
}
