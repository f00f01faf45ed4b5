package launcher

import jobs.JobManager
import jobs.launchJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** [launchJob] with the scope handed in, as the library's pieces call it. */
object JobLauncher {
    fun launchJob(
        scope: CoroutineScope,
        jobManager: JobManager,
        dispatcher: CoroutineDispatcher,
        name: String,
        block: suspend CoroutineScope.() -> Unit,
    ): Job = scope.launchJob(jobManager, dispatcher, name, block)
}
