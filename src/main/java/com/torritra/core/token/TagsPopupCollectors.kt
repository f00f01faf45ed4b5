/*
 * These collectors keep the tags popup in step with the view model while the view lifecycle is at
 * the given state. One coroutine turns tag data into adapter rows, and another shows or hides the
 * progress indicator based on load status. Both restart whenever the lifecycle re-enters that
 * state.
 */
package com.torritra.core.token

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.token.TagsAdapter

internal fun TokenFragment.launchTagsPopupCollectors(state: Lifecycle.State) {
    viewLifecycleOwner.lifecycleScope.launch {
        viewLifecycleOwner.lifecycle.repeatOnLifecycle(state) {
            launch { collectAvailableTags() }
            launch { collectTagsStatus() }
        }
    }
}

private suspend fun TokenFragment.collectAvailableTags() {
    viewModel.tagsData.collectLatest { (availableTags, selectedTags, hiddenTags) ->
        val flowSelectedTags =
            if (selectedTags != viewModel.selectedTagsState.value) {
                viewModel.selectedTagsState.value = selectedTags
                selectedTags
            } else {
                viewModel.selectedTagsState.value
            }
        // Tags are trimmed on both sides, so " work" matches "work". Empty tags get no row.
        val tags = flowSelectedTags.map { it.trim() }.toSet()
        val adapterList = mutableListOf<TagsAdapter.TagItem>()
        for (tag in availableTags) {
            if (tag.isNotEmpty()) {
                val isSelected = tags.contains(tag.trim())
                val showRemove = !hiddenTags.contains(tag.trim())
                adapterList.add(TagsAdapter.TagItem(tag, isSelected, showRemove))
            }
        }
        availableTagsAdapter.submitList(adapterList)
    }
}

private suspend fun TokenFragment.collectTagsStatus() {
    viewModel.tagsStatus.collectLatest { status ->
        tagsPopupBinding?.progressIndicator?.visibility =
            if (status == DataResource.Status.LOADING) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }
}
