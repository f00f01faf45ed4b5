/*
 * Copies whether the level emitted for the session language is above zero into
 * speakingState.isSpeaking, suspending while the flow emits.
 */
package com.torritra.feature.review.activities

import kotlinx.coroutines.flow.update

internal suspend fun ReviewActivitySpeakingViewModel.observeSpeakingActivityLevel() {
    // Observe the Speaking activity level
    ttsVoicesUseCase(userSession.languageCode())
        .collect { activityLevel ->
            speakingState.update { it.copy(isSpeaking = activityLevel > 0) }
        }
}
