/*
 * Submits each tag list from the view model to the tags adapter.
 */
package com.torritra.feature.review.activities

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReviewActivityResultFragment.collectTags() =
    viewModel.tags.collectLatest {
        tagsAdapter.submitList(it)
    }
