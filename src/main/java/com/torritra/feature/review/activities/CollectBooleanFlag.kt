/*
 * Shows the fragment's root view while the view model's visibility flow holds true, and hides it
 * otherwise.
 */
package com.torritra.feature.review.activities

import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.hide
import com.torritra.core.ui.show

internal suspend fun ReviewActivityResultFragment.collectBooleanFlag() =
    viewModel.isVisible.collectLatest { reviewSourcesSet ->
        if (reviewSourcesSet == true) {
            binding.root.show()
        } else {
            binding.root.hide()
        }
    }
