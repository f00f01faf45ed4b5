package com.torritra

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.work.Configuration
import com.torritra.core.data.workers.TorriTraWorkerFactory
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.model.settings.Theme
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The application: Hilt's root component lives here. WorkManager starts on its first use with
 * this configuration, so that the app's own factory makes the workers. The saved theme and
 * interface language apply from the start, before the first screen, and again on each change.
 */
@HiltAndroidApp(Application::class)
class TorriTraApp : Hilt_TorriTraApp(), Configuration.Provider {

    @Inject
    lateinit var workerFactory: TorriTraWorkerFactory

    @Inject
    lateinit var preferences: PreferenceStore

    @Inject
    lateinit var scope: CoroutineScope

    override fun onCreate() {
        super.onCreate()
        applyOnChange(preferences.currentTheme()) { AppCompatDelegate.setDefaultNightMode(it.nightMode()) }
        applyOnChange(preferences.interfaceLanguage()) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(it.replace("_", "-")))
        }
    }

    /** Applies the setting's saved value now, then each value that it changes to, on the main thread. */
    private fun <T> applyOnChange(setting: Flow<T>, apply: (T) -> Unit) {
        val saved = runBlocking { setting.first() }
        apply(saved)
        scope.launch(Dispatchers.Main) { setting.distinctUntilChanged().dropWhile { it == saved }.collect(apply) }
    }

    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setWorkerFactory(workerFactory).build()
}

/** The night mode that AppCompat gives the screens for the theme. */
fun Theme.nightMode(): Int = when (this) {
    Theme.Light -> AppCompatDelegate.MODE_NIGHT_NO
    Theme.Dark -> AppCompatDelegate.MODE_NIGHT_YES
    Theme.System -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
}
