package com.torritra

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/**
 * The application: Hilt's root component lives here.
 */
@HiltAndroidApp(Application::class)
class TorriTraApp : Hilt_TorriTraApp()
