/*
 * Suspends the calling coroutine for one second between timer ticks.
 */
package com.torritra.core.player

import kotlinx.coroutines.delay

internal suspend fun startTimerDelay() = delay(1000)
