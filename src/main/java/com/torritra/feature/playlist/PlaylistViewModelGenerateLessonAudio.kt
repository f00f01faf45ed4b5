/*
 * Starts audio generation for one lesson, or shows an upgrade dialog instead.
 */
package com.torritra.feature.playlist

import com.torritra.core.model.user.ProfileAccount
import com.torritra.core.ui.UpgradeReason
import kotlinx.coroutines.flow.first

internal suspend fun PlaylistViewModel.generateLessonAudio(lessonId: Int) {
    // Suspends until the account flow emits its first value.
    val activeAccount: ProfileAccount = userSession.accountFlow().first()
    // Premium users can always generate, and others only below level 5; at level 5 they see the
    // dialog.
    if (!userSession.isPremium() && activeAccount.level >= 5) {
        showUpgradeDialog(UpgradeReason.GENERATE_TTS)
    } else {
        downloadManager.generateLessonAudio(
            authRepository.activeLanguage(),
            lessonId,
            false,
        )
    }
}
