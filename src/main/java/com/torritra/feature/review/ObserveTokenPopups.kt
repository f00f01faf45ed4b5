/*
 * Forwards each popup from the view model's token controller to observeTokenPopupsItem.
 */
package com.torritra.feature.review

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReviewFragment.observeTokenPopups() {
    viewModel().tokenController.tokenPopups().collectLatest {
        observeTokenPopupsItem(it)
    }
}
