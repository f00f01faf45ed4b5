/*
 * Mirrors the view model's lessonMenuVisible flow onto the lesson menu's action view, showing it
 * on true and hiding it on false.
 */
package com.torritra.feature.reader

import com.torritra.core.ui.ViewUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class LessonMenuVisibilityCollector(
    private val fragment: ReaderFragment
) {
    suspend fun CoroutineScope.invoke(){
        fragment.viewModel.lessonMenuVisible.collectLatest { update ->
            if (update) {
                ViewUtils.show(fragment.viewLessonMenuBinding.menuActionView)
            } else {
                ViewUtils.hide(fragment.viewLessonMenuBinding.menuActionView)
            }
        }
    }
}
