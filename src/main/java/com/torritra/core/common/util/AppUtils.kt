package com.torritra.core.common.util

import javax.inject.Inject

/** What this build of the app allows. */
class AppUtils @Inject constructor() {
    /** This build teaches every language, so the active one can be switched. */
    fun canSwitchLanguage(): Boolean = true
}
