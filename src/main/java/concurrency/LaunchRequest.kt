/*
 * Wraps a coroutine launch so a failing request is reported to the user instead of escaping into
 * the scope, while cancellation passes through untouched.
 */
package concurrency

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.torritra.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Runs the request [name] on [dispatcher]; a request that fails is logged and its error shown. */
fun CoroutineScope.launchRequest(
    context: Context,
    dispatcher: CoroutineDispatcher,
    name: String,
    block: suspend CoroutineScope.() -> Unit,
): Job = launch(dispatcher) {
    try {
        block()
    } catch (e: CancellationException) {
        // Rethrown so a cancelled job ends as cancelled instead of showing a toast.
        throw e
    } catch (e: Exception) {
        Log.e("Request", name, e)
        // Toasts must be shown on the main thread, whatever dispatcher the block ran on.
        withContext(Dispatchers.Main) {
            Toast.makeText(context, e.message ?: context.getString(R.string.error_generic), Toast.LENGTH_LONG).show()
        }
    }
}
