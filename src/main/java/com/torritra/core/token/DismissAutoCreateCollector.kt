/*
 * Reacts to each auto-create flag from the popup settings by dismissing the token popup, choosing
 * how from a stored preference and the popup's controller type.
 */
package com.torritra.core.token

import com.torritra.core.model.token.TokenControllerType
import kotlinx.coroutines.flow.first
import com.torritra.core.ui.FragmentHelper

class DismissAutoCreateCollector internal constructor(val fragment: TokenFragment) : suspend (Boolean) -> Unit {

    override suspend fun invoke(it: Boolean) {
        // A false flag or an unavailable fragment ends the call with no dismissal.
        if (!it || FragmentHelper.isUnavailable(fragment)) return
        val autoCreate = fragment.preferenceStore.autoCreate().first()
        if (autoCreate) {
            // With the preference on, Lesson and LessonExpanded both dismiss with expandedLesson
            // true; other types fall through.
            if (fragment.viewModel.popupState.value.controllerType == TokenControllerType.Lesson) {
                fragment.viewModel.dismissPopup(expandedLesson = true)
                return
            }
            if (fragment.viewModel.popupState.value.controllerType == TokenControllerType.LessonExpanded) {
                fragment.viewModel.dismissPopup(expandedLesson = true)
                return
            }
        }
        fragment.viewModel.dismissWithAutoCreate(false)
    }
}
