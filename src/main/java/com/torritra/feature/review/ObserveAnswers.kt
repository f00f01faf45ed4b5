package com.torritra.feature.review

import kotlinx.coroutines.flow.collectLatest

/**
 * Newer answers cancel any handler still running for an older one; the item on screen's is shown.
 */
internal suspend fun ReviewFragment.observeAnswers() {
    viewModel().answers.collectLatest {
        it[viewModel().currentIndex.value]?.let { observeAnswersItem(it) }
    }
}
