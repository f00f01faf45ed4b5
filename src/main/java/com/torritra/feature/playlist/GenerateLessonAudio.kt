/*
 * Starts audio generation for a lesson, or shows the upgrade dialog instead.
 */
package com.torritra.feature.playlist

import com.torritra.core.ui.UpgradeReason
import kotlinx.coroutines.flow.first

internal suspend fun CollectionPlaylistViewModel.generateLessonAudioInternal(lessonId: Int) {
    val account = userSession.accountFlow().first()
    // Non-premium accounts are capped, so at 5 or more generations the dialog is shown.
    if (!userSession.isPremium() &&
        account.ttsGenerationCount >= 5
    ) {
        showUpgradeDialog(UpgradeReason.GENERATE_TTS)
    } else {
        downloadManager.generateLessonAudio(userSession.languageCode(), lessonId, false)
    }
}
