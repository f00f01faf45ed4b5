/*
 * Runs TokenPoller on the IO dispatcher; it suspends until the calling coroutine is cancelled.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TokenPollerStarter(fragment: ReaderPageFragment): Unit = withContext(
    context = Dispatchers.IO,
    block = { TokenPoller(fragment) },
)
