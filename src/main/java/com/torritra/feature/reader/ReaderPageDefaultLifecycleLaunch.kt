/*
 * Each time the fragment's view lifecycle reaches the given state, starts 24 or 25 coroutines that
 * run side by side. Each gets the fragment, and tasks 4, 18 and 21 also get the page index.
 * Between launches it runs getprop to read the MIUI version property, and task22 starts only when
 * that read returns a non-empty line. All of them are cancelled together when the lifecycle drops
 * below the state.
 */
package com.torritra.feature.reader

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * launches all function within CoroutineScope associated to the fragment
 */
internal suspend fun ReaderPageFragment.launchDefaultReaderPageLifecycle(state: Lifecycle.State, index: Int, fragment: ReaderPageFragment) {
    // repeatOnLifecycle suspends until the lifecycle is destroyed and reruns this whole block,
    // property read included, each time the state is reached again.
    viewLifecycleOwner.lifecycle.repeatOnLifecycle(state) {
        launch {
            task1(fragment)
        }
        launch {
            task2(fragment)
        }
        launch {
            task3(fragment)
        }
        launch {
            task4(index, fragment)
        }
        launch {
            task5(fragment)
        }
        launch {
            task6(fragment)
        }
        launch {
            task7(fragment)
        }
        launch {
            task8(fragment)
        }
        launch {
            task9(fragment)
        }
        launch {
            task10(fragment)
        }
        launch {
            task11(fragment)
        }
        launch {
            task12(fragment)
        }
        launch {
            task13(fragment)
        }
        launch {
            task14(fragment)
        }
        launch {
            task15(fragment)
        }
        launch {
            task16(fragment)
        }
        launch {
            task17(fragment)
        }
        launch {
            task18(index, fragment)
        }
        launch {
            task19(fragment)
        }
        launch {
            task20(fragment)
        }
        launch {
            task21(index, fragment)
        }

        // A non-empty MIUI version name means the device runs MIUI
        var propName_: String? = null
        var bufferedReader: BufferedReader? = null
        try {
            // The tasks launched above are already started while this process runs, and only the
            // first line of its output is read.
            val process: Process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name")
            bufferedReader = BufferedReader(InputStreamReader(process.inputStream), 1024)
            propName_ = bufferedReader.readLine()
            bufferedReader.close()
        } catch (e: IOException) {
            // If exec or the read fails, the name stays null, so task22 is not launched.
            propName_ = null
        } finally {
            try {
                // This also runs after the close in the try, and closing a BufferedReader a second
                // time has no effect.
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // isEmpty is true for null and for a zero-length line, so an unset property or an end of
        // stream skips task22.
        if (!TextUtils.isEmpty(propName_)) {
            launch {
                task22(fragment)
            }
        }

        launch {
            task23(fragment)
        }
        launch {
            task24(fragment)
        }
        launch {
            task25(fragment)
        }
    }
}
