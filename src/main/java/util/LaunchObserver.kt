package util

import com.google.firebase.crashlytics.FirebaseCrashlytics
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Hands an operation's failure to the crash reporting stand-in, under the operation's name. */
class ErrorReporter @Inject constructor() {
    fun report(operationName: String, error: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(Exception(operationName, error))
    }
}

/** Runs the observer [block] in [scope] on [ioDispatcher]; a failure goes to [errorReporter]. */
fun launchObserver(
    scope: CoroutineScope,
    errorReporter: ErrorReporter,
    ioDispatcher: CoroutineDispatcher,
    operationName: String,
    block: suspend CoroutineScope.() -> Unit,
): Job = scope.launch(ioDispatcher) {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        errorReporter.report(operationName, e)
    }
}
