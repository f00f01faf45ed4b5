/*
 * Gives injected code the standard IO, Main and Default dispatchers through one app-wide object.
 */
package com.torritra.core.common.util

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers that background work runs on. */
@Singleton
class DispatcherProvider @Inject constructor() {
    val io: CoroutineDispatcher = Dispatchers.IO
    /**
     * Dispatching here needs the Android main looper.
     */
    val main: CoroutineDispatcher = Dispatchers.Main
    val default: CoroutineDispatcher = Dispatchers.Default
}
