/*
 * Routes a selected library item to a premium purchase flow, a buy prompt in buyLessonPrompt, or
 * navigation in itemNavigation. Cases are checked in order, so a premium lesson never reaches the
 * price check.
 */
package com.torritra.feature.library

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class NavigateAction(
    private val selection: LibraryItemSelection,
    private val model: LibraryViewModel,
    private val shouldCheckBuyLesson: Boolean,
) {
    suspend operator fun invoke() {
        when {
            selection.isPremiumLesson() -> {
                val price = selection.item()?.price ?: 0
                val lessonId = selection.item()?.id ?: 0
                // The purchase action runs in its own coroutine on the view model scope, so this
                // call returns without waiting for it.
                model.viewModelScope.launch {
                    ShowBuyPremiumLessonAction(
                        model = model,
                        price = price,
                        lessonId = lessonId
                    ).invoke()
                }
            }

            // Paid lessons owned by someone else ask for a purchase first
            (selection.item()?.price ?: 0) > 0 && !selection.item()?.ownerUsername.equals(
                model.profileStore.profile().first().username,
                ignoreCase = true
            ) && shouldCheckBuyLesson -> {
                model.buyLessonPrompt.value = selection
            }

            else -> {
                model.itemNavigation.value = selection
            }
        }
    }
}
