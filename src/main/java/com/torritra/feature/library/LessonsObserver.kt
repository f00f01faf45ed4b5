/*
 * Calls reload on the library model each time the lessons flow emits, and suspends while
 * collection runs.
 */
package com.torritra.feature.library

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect

class LessonsObserver(private val model: LibraryViewModel) {

    suspend operator fun invoke(scope: CoroutineScope) {
        model.lessonsFlow.collect {
            model.reload()
        }
    }
}
