package jobs

import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The jobs that a view model runs under names; a job launched under a name replaces the one before it. */
class JobManager @Inject constructor() {
    val jobs = mutableMapOf<String, Job>()
}

/**
 * Launches [block] on [dispatcher] under [name], cancelling the job that ran under that name. A
 * failure ends the job alone: the rest of the block is skipped.
 */
fun CoroutineScope.launchJob(
    jobManager: JobManager,
    dispatcher: CoroutineDispatcher,
    name: String,
    block: suspend CoroutineScope.() -> Unit,
): Job {
    jobManager.jobs[name]?.cancel()
    return launch(dispatcher) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }.also { jobManager.jobs[name] = it }
}
