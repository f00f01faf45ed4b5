/*
 * Decides what closing the token popup does: either auto-create with isIgnore = true or a plain
 * dismiss.
 */
package com.torritra.core.token

import com.torritra.core.model.token.TokenControllerType
import kotlinx.coroutines.flow.first

internal class DismissWithAutoCreateAction(
    private val model: TokenViewModel,
    private val notifyOnFailure: Boolean
) {
    suspend operator fun invoke() {
        // Auto-creation on dismiss applies only to lesson popups with the preference enabled
        if (
            model.preferenceStore.autoCreateOnDismiss().first() &&
            model.popupArgs.data.controllerType == TokenControllerType.Lesson
        ) {
            // The preference is read once with first(), so only its value at this moment picks the
            // branch.
            TokenViewModel.autoCreate(model, isIgnore = true)
        } else {
            model.dismiss(notifyOnFailure)
        }
    }
}
