/*
 * Pops the nested nav host's back stack on each navigate-up emission, leaving the review fragment
 * itself in place.
 */
package com.torritra.feature.review

import androidx.navigation.findNavController

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReviewFragment.collectNavigateUp() {
    viewModel.navigateUp.collectLatest {
        binding.navHostFragment.findNavController().popBackStack()
    }
}
