package com.torritra.feature.review

import kotlinx.coroutines.flow.collectLatest

/**
 * Newer answers cancel any handler still running for an older one.
 */
internal suspend fun ReviewFragment.observeAnswers() {
    viewModel().answers.collectLatest {
        observeAnswersItem(it)
    }
}
