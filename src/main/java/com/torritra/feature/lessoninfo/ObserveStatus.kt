/*
 * Shows the loading view only while the status is `LOADING` and the description text is still
 * blank. Any other status hides it, so loading never covers text already shown.
 */
package com.torritra.feature.lessoninfo

import com.torritra.core.data.domain.DataResource
import com.torritra.core.ui.gone
import com.torritra.core.ui.visible
import kotlinx.coroutines.flow.collectLatest

suspend fun LessonInfoFragment.observeStatus() {
    viewModel.statusFlow.collectLatest { status ->
        if (status == DataResource.Status.LOADING) {
            val text = binding.descriptionText.text
            if (text.isBlank()) {
                binding.loadingView.root.visible()
            } else {
                binding.loadingView.root.gone()
            }
        } else {
            binding.loadingView.root.gone()
        }
    }
}
