package com.torritra.feature.lessoninfo

import alerts.showMessage
import fragments.hideKeyboard

internal suspend fun LessonInfoFragment.observeMessages() {
    viewModel.message.collect {
        // Flagged before showing the message so a later user update is treated as pending.
        userUpdatePending = true
        val activity = requireActivity()
        hideKeyboard(this)
        showMessage(activity, it)
    }
}
