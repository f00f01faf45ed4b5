package extensions

import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private val namedJobs = WeakHashMap<CoroutineScope, MutableMap<String, Job>>()

/**
 * Launches [block] on [dispatcher] under [name], in place of the job that ran under that name in
 * this scope; a failure goes to [errorHandler].
 */
fun CoroutineScope.launchWithLogging(
    errorHandler: CoroutineExceptionHandler,
    dispatcher: CoroutineDispatcher,
    name: String,
    block: suspend CoroutineScope.() -> Unit,
): Job = synchronized(namedJobs) {
    val jobs = namedJobs.getOrPut(this) { HashMap() }
    jobs[name]?.cancel()
    launch(dispatcher + errorHandler + CoroutineName(name), block = block).also { jobs[name] = it }
}
