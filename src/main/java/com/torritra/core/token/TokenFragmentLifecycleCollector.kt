package com.torritra.core.token

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

// Each time the view lifecycle reaches minState, every collector is started in its own coroutine
internal suspend fun collectWithLifecycle(
    fragment: TokenFragment,
    minState: Lifecycle.State,
    vararg collectors: suspend TokenFragment.() -> Unit,
) {
    // Collectors are cancelled when the lifecycle drops below minState and relaunched on re-entry,
    // so each must tolerate restarting.
    fragment.viewLifecycleOwner.lifecycle.repeatOnLifecycle(minState) {
        for (collector in collectors) {
            launch { fragment.collector() }
        }
    }
}
