package jobs

import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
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

/** Runs [block] under [name] on the scope's own dispatcher, cancelling the job that ran under that name. */
fun CoroutineScope.observe(jobManager: JobManager, name: String, block: suspend CoroutineScope.() -> Unit): Job =
    replaceJob(jobManager, name) { launch { block() } }

/**
 * Runs [block] on [dispatcher] under [name] until it ends without a failure, waiting a little
 * longer after each failure (1, 2, 4 ... up to 30 seconds).
 */
fun CoroutineScope.observeUntilSuccess(
    jobManager: JobManager,
    dispatcher: CoroutineDispatcher,
    name: String,
    block: suspend CoroutineScope.() -> Unit,
): Job = replaceJob(jobManager, name) {
    launch(dispatcher) {
        var wait = 1000L
        while (runCatching { block() }.onFailure { if (it is CancellationException) throw it }.isFailure) {
            delay(wait)
            wait = (wait * 2).coerceAtMost(30_000)
        }
    }
}

private fun replaceJob(jobManager: JobManager, name: String, start: () -> Job): Job {
    jobManager.jobs[name]?.cancel()
    return start().also { jobManager.jobs[name] = it }
}

object JobUtils {
    /** Cancels [job], when there is one. */
    fun cancel(job: Job?) {
        job?.cancel()
    }
}
