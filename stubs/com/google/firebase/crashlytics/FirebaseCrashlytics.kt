package com.google.firebase.crashlytics

import android.util.Log

/** Stand-in for Firebase Crashlytics, the crash reporting service (not served here): each exception recorded goes to the log. */
class FirebaseCrashlytics private constructor() {
    fun recordException(throwable: Throwable) {
        Log.w("Crashlytics", "Recorded", throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
