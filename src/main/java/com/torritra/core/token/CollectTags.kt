/*
 * Keeps the tags adapter and the tags view in step with each tag list the view model emits.
 */
package com.torritra.core.token

import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.hide
import com.torritra.core.ui.show

internal suspend fun collectTags(fragment: TokenFragment) {
    fragment.viewModel.tagList.collectLatest { tags ->
        fragment.tagsAdapter.submitList(tags)
        // An empty list hides the tags view; any non-empty list shows it again.
        if (tags.isEmpty()) {
            fragment.binding.tags.hide()
        } else {
            fragment.binding.tags.show()
        }
    }
}
