package com.torritra.core.common.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Runs [block] in [scope] as the task [key], in place of the task of that key that still runs:
 * [jobs] holds each task's job, and [states] the keys of the tasks that run.
 */
fun launchTask(
    scope: CoroutineScope,
    jobs: MutableMap<String, Job>,
    states: MutableStateFlow<Set<String>>,
    key: String,
    block: suspend CoroutineScope.() -> Unit,
): Job {
    jobs[key]?.cancel()
    states.update { it + key }
    return scope.launch(block = block).also { job ->
        jobs[key] = job
        job.invokeOnCompletion {
            if (jobs[key] == job) {
                jobs.remove(key)
                states.update { it - key }
            }
        }
    }
}
