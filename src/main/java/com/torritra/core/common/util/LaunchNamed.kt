package com.torritra.core.common.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Launches [block] on [dispatcher] under [name], with [handler] taking its failure. */
fun CoroutineScope.launchNamed(
    handler: CoroutineExceptionHandler,
    dispatcher: CoroutineDispatcher,
    name: String,
    block: suspend CoroutineScope.() -> Unit,
): Job = launch(handler + dispatcher + CoroutineName(name), block = block)
