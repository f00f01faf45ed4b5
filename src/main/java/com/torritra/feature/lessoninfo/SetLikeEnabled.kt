/*
 * `true` tints the like button with `colorSecondaryVariant` and disables it. `false` tints it with
 * `colorPrimary` and leaves `isEnabled` unchanged.
 */
package com.torritra.feature.lessoninfo

import com.torritra.core.ui.resolveColor

suspend fun LessonInfoFragment.setLikeEnabled(isEnabled: Boolean) {
    if (isEnabled) {
        binding.likeButton.setColorFilter(
            requireContext()
                .resolveColor(R.attr.colorSecondaryVariant)
        )
        binding.likeButton.isEnabled = false
    } else {
        binding.likeButton.setColorFilter(
            requireContext()
                .resolveColor(R.attr.colorPrimary)
        )
    }
}
