/*
 * Shows the progress view for each image state from the page view model and picks the toggle icon
 * image; collectLatest drops handling of an older state once a newer one arrives.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.player.ImageState
import com.torritra.core.ui.ViewUtils

suspend fun ReaderPageFragment.collectImageState() {
    pageViewModel().imageStates.collectLatest { imageState: ImageState ->
        ViewUtils.show(binding.progressView)
        if (imageState.available) {
            if (imageState.active) {
                binding.toggleIcon.setImageResource(2131231521)
            } else if (!imageState.active && imageState.animating) {
                // This branch runs only when the image is available, inactive and animating; the
                // toggle icon keeps its earlier image.
                binding.progressView.animateProgress()
            } else {
                binding.toggleIcon.setImageResource(2131231519)
            }
        } else {
            binding.toggleIcon.setImageResource(2131231519)
        }
    }
}
