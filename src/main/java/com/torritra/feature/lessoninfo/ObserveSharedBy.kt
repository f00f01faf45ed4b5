/*
 * Sets the shared-by badge from each emitted sharedByItem, choosing a drawable by its role.
 */
package com.torritra.feature.lessoninfo

internal suspend fun LessonInfoFragment.observeSharedBy() {
    viewModel.sharedByItem.collect {
        // A null item leaves the current image as it is, while a null or unrecognised role clears
        // it.
        if (it != null) {
            this.binding.sharedByImageView.setImageDrawable(
                it.sharedByRole?.let { role ->
                    when (role) {
                        "editor" -> requireContext().getDrawable(R.drawable.ic_badge_editor)
                        "chief" -> requireContext().getDrawable(R.drawable.ic_badge_chief)
                        "librarian" -> requireContext().getDrawable(R.drawable.ic_badge_librarian)
                        else -> null
                    }
                },
            )
        }
    }
}
