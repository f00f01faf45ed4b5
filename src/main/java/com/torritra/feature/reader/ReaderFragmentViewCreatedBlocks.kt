/*
 * Starts the reader's view-time coroutines as sibling jobs in one scope. They run concurrently,
 * and all of them are cancelled together when that scope ends. That happens each time the view
 * lifecycle drops below the state passed to repeatViewCreatedBlocks, which then calls this again
 * on re-entry.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The scope passed in is the repeatOnLifecycle block's scope, not the fragment's own
 * lifecycleScope, so every job here lives only for one lifecycle pass.
 */
internal fun launchViewCreatedBlocks(lifecycleScope : CoroutineScope, fragment: ReaderFragment) {
    // Collected with an empty action, the values are not used here
    lifecycleScope.launch { fragment.viewModel.isLoading.collectLatest { } }
    // Each block is passed straight as the launch body, so it runs with the shared scope as its
    // receiver. launch returns without waiting for the block, so this order fixes only when the
    // blocks start, and a block that suspends or never ends does not hold back the ones after it.
    lifecycleScope.launch(block = viewCreatedBlock2)
    lifecycleScope.launch(block = viewCreatedBlock3)
    lifecycleScope.launch(block = viewCreatedBlock4)
    lifecycleScope.launch(block = viewCreatedBlock5)
    lifecycleScope.launch(block = viewCreatedBlock6)
    lifecycleScope.launch(block = viewCreatedBlock7)
    lifecycleScope.launch(block = viewCreatedBlock8)
    lifecycleScope.launch(block = viewCreatedBlock9)
    lifecycleScope.launch(block = viewCreatedBlock10)
    lifecycleScope.launch(block = viewCreatedBlock11)
    lifecycleScope.launch(block = viewCreatedBlock12)
    lifecycleScope.launch(block = viewCreatedBlock13)
    lifecycleScope.launch(block = viewCreatedBlock14)
    lifecycleScope.launch(block = viewCreatedBlock15)
    lifecycleScope.launch(block = viewCreatedBlock16)
    lifecycleScope.launch(block = viewCreatedBlock17)
    lifecycleScope.launch(block = viewCreatedBlock18)
    lifecycleScope.launch(block = viewCreatedBlock19)
    lifecycleScope.launch(block = viewCreatedBlock20)
    lifecycleScope.launch(block = viewCreatedBlock21)
    lifecycleScope.launch(block = viewCreatedBlock22)
    lifecycleScope.launch(block = viewCreatedBlock23)
    lifecycleScope.launch(block = viewCreatedBlock24)
    lifecycleScope.launch(block = viewCreatedBlock25)
    lifecycleScope.launch(block = viewCreatedBlock26)
    lifecycleScope.launch(block = viewCreatedBlock27)
    lifecycleScope.launch(block = viewCreatedBlock28)
    lifecycleScope.launch(block = viewCreatedBlock29)
    lifecycleScope.launch(block = viewCreatedBlock30)
    lifecycleScope.launch(block = viewCreatedBlock31)
    lifecycleScope.launch(block = viewCreatedBlock32)
    lifecycleScope.launch(block = viewCreatedBlock33)
    lifecycleScope.launch(block = viewCreatedBlock34)
    lifecycleScope.launch(block = viewCreatedBlock35)
    lifecycleScope.launch(block = viewCreatedBlock36)
    lifecycleScope.launch(block = viewCreatedBlock37)
    lifecycleScope.launch(block = viewCreatedBlock38)
    lifecycleScope.launch(block = viewCreatedBlock39)
    lifecycleScope.launch(block = viewCreatedBlock40)
    lifecycleScope.launch(block = viewCreatedBlock41)
    lifecycleScope.launch(block = viewCreatedBlock42)
    lifecycleScope.launch(block = viewCreatedBlock43)
    lifecycleScope.launch(block = viewCreatedBlock44)
    lifecycleScope.launch(block = viewCreatedBlock45)
    lifecycleScope.launch(block = viewCreatedBlock46)
    lifecycleScope.launch(block = viewCreatedBlock47)
    lifecycleScope.launch(block = viewCreatedBlock48)
    lifecycleScope.launch(block = viewCreatedBlock49)
    // An exception that a block does not handle cancels the shared scope, which takes down every
    // other job launched here, and the exception is rethrown from repeatOnLifecycle.
    lifecycleScope.launch(block = viewCreatedBlock50)
}
