// Stand-in for the analytics service, which can't be had here: it writes each event and each
// session or screen-timer change to the log, and sends nothing anywhere.
package com.torritra.core.analytics

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AnalyticsTracker @Inject constructor() {

    private val handler = Handler(Looper.getMainLooper())
    private var onScreenTick: (() -> Unit)? = null
    private var screenActive = true
    private val tick = object : Runnable {
        override fun run() {
            if (screenActive) onScreenTick?.invoke()
            handler.postDelayed(this, SCREEN_TICK_MS)
        }
    }

    fun logEvent(name: String, params: Bundle? = null) {
        Log.i(TAG, if (params == null) name else "$name ${params.keySet().associateWith { params.get(it) }}")
    }

    fun trackEvent(name: String, params: Bundle?) = logEvent(name, params)

    /** An event's one property, as the reader settings log a changed setting. */
    fun buildProperties(key: String, value: String): Bundle = Bundle().apply { putString(key, value) }

    fun track(name: String, params: Bundle?) = logEvent(name, params)

    fun tokenSheetImpression(tokenCount: Int) = logEvent("Token sheet shown", Bundle().apply { putInt("tokens", tokenCount) })

    fun tokenSheetClick() = logEvent("Token sheet clicked")

    fun startSession() = Log.i(TAG, "session started")

    fun stopSession() = Log.i(TAG, "session stopped")

    /** The user properties set on the service; this stand-in sets none. */
    fun userProperties(): Map<String, String> = emptyMap()

    /** Runs [onTick] each minute that the screen is active, until [pauseScreenTimer]. */
    fun startScreenTracking(onTick: () -> Unit, onStop: () -> Unit) {
        onScreenTick = onTick
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, SCREEN_TICK_MS)
    }

    fun setScreenActive(active: Boolean) {
        screenActive = active
    }

    fun pauseScreenTimer() = handler.removeCallbacks(tick)

    fun resumeScreenTimer() {
        handler.removeCallbacks(tick)
        if (onScreenTick != null) handler.postDelayed(tick, SCREEN_TICK_MS)
    }

    private companion object {
        const val TAG = "Analytics"
        const val SCREEN_TICK_MS = 60_000L
    }
}
