/*
 * Passes each disable-downloads value from the store to ConditionChecker.check with
 * downloadsTurnedOff and null, suspending until the flow completes.
 */
package com.torritra.feature.playlist

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import util.ConditionChecker

internal suspend fun CoroutineScope.collectStore(model: PlaylistViewModel)
= model.store.disableDownloadsFlow().collectLatest { ConditionChecker.check(it, model.downloadsTurnedOff, null) }
