/*
 * Shows each emitted message after setting userUpdatePending and hiding the keyboard.
 */
package com.torritra.feature.lessoninfo

import com.torritra.core.ui.MessageUtils.showMessage
import com.torritra.feature.settings.search.hideKeyboard

internal suspend fun LessonInfoFragment.observeMessages() {
    viewModel.message.collect {
        userUpdatePending = true
        val activity = requireActivity()
        hideKeyboard()
        showMessage(activity, it, null, 0)
    }
}
