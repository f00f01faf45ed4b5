package com.torritra

import android.app.Application
import androidx.work.Configuration
import com.torritra.core.data.workers.TorriTraWorkerFactory
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * The application: Hilt's root component lives here. WorkManager starts on its first use with
 * this configuration, so that the app's own factory makes the workers.
 */
@HiltAndroidApp(Application::class)
class TorriTraApp : Hilt_TorriTraApp(), Configuration.Provider {

    @Inject
    lateinit var workerFactory: TorriTraWorkerFactory

    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setWorkerFactory(workerFactory).build()
}
