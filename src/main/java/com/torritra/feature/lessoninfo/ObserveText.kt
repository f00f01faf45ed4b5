/*
 * Copies each non-blank text emission into the description; a blank emission keeps the previous
 * text.
 */
package com.torritra.feature.lessoninfo

import kotlinx.coroutines.flow.collectLatest

suspend fun LessonInfoFragment.observeText() {
    viewModel.textFlow.collectLatest { text ->
        if (text.isNotBlank()) {
            binding.descriptionText.text = text
        }
    }
}
