/*
 * On each summary emission, fills the progress bar, hides the item container and navigates the
 * nested host to the summary screen with the activity totals.
 */
package com.torritra.feature.review

import android.os.Bundle

import androidx.navigation.findNavController

import kotlinx.coroutines.flow.collectLatest

import com.torritra.core.ui.gone

internal suspend fun ReviewFragment.collectSummaryNavigation() {
    viewModel.summary.collectLatest {
        binding.progressIndicator.setProgress(binding.progressIndicator.max)
        binding.itemContainer.gone()
        binding.navHostFragment.findNavController()
            .navigate(
                R.id.action_reviewFragment_to_summaryFragment,
                Bundle().apply {
                    // Both totals are read from result and correctResult at emission time; the
                    // emitted summary value itself is not used.
                    putInt("numberOfActivities", viewModel.result.value.size)
                    putInt("numberOfCorrectActivities", viewModel.correctResult.value)
                },
                null
            )
    }
}
