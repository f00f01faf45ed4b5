package com.torritra.feature.review.activities

import util.ConditionChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

// Follows the count for the current language and passes whether it is positive on to the state holder.
internal suspend fun ReviewActivityMatchingViewModel.initCheckCount(scope: CoroutineScope) {
    // collectLatest drops work for an older count when a new one arrives; zero or negative counts
    // pass false, and the flow keeps running until the scope is cancelled.
    ttsVoicesUseCase(settings.language()).collectLatest { count ->
        ConditionChecker.check(count > 0, hasVoices, null)
    }
}
