/*
 * Mirrors the stored "Speaking" activity flag into speakingEnabled, using false when the key is
 * absent.
 */
package com.torritra.feature.review.activities

internal suspend fun ReviewActivitySpeakingViewModel.observeSpeakingValues() {
    reviewStore
        .activityValues()
        .collect {
            speakingEnabled.value = it["Speaking"] ?: false
        }
}
