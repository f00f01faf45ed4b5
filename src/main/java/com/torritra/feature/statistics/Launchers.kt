package com.torritra.feature.statistics

import androidx.fragment.app.Fragment
import com.torritra.core.common.util.DispatcherProvider
import java.util.logging.Level
import java.util.logging.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope

/** Launches [block] as the task [taskName] on [coroutineDispatchers]; [dispatcherProvider]'s main is where it was started. */
internal fun CoroutineScope.launchAndTrackTask(
    taskName: String,
    dispatcherProvider: DispatcherProvider,
    coroutineDispatchers: CoroutineDispatcher,
    block: suspend CoroutineScope.() -> Unit,
): Job = launch(CoroutineName(taskName) + coroutineDispatchers) {
    Logger.getLogger(taskName).fine("started from ${dispatcherProvider.main}")
    block()
}

/** Launches [block]; a failure is logged with [prefix] and handed to [errorHandler] rather than ending the scope. */
internal fun CoroutineScope.launchSafely(
    logger: Logger,
    errorHandler: CoroutineExceptionHandler,
    prefix: String,
    block: suspend CoroutineScope.() -> Unit,
): Job = launch(CoroutineName(prefix) + errorHandler) {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        logger.log(Level.WARNING, prefix, e)
        throw e
    }
}

/** Leaves the screen, as the system back button does. */
internal fun Fragment.backPressed() {
    requireActivity().onBackPressedDispatcher.onBackPressed()
}

/** Launches [block] on the main dispatcher, in the view model's scope. */
internal fun LanguageStatsDetailsViewModel.launchOnMain(block: suspend CoroutineScope.() -> Unit): Job =
    viewModelScope.launch(dispatcherProvider.main) { block() }

/** Launches [block] on the IO dispatcher as the task [contextDesc], in the view model's scope. */
internal fun LanguageStatsDetailsViewModel.launchOnDispatcher(contextDesc: String, block: suspend CoroutineScope.() -> Unit): Job =
    viewModelScope.launch(CoroutineName(contextDesc) + dispatcherProvider.io) { block() }
