/*
 * Navigates to the token edit destination for each edit the token controller emits, wrapping the
 * token in a TokenEditEvent and passing null as navigateSafe's third argument.
 */
package com.torritra.feature.reader

import directions.TokenEditEvent
import com.torritra.core.ui.ViewUtils
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.common.util.ListConverter

internal suspend fun ReaderFragment.observeTokenEdits() {
    viewModel.tokenController.tokenEdits().collectLatest { token ->
        ViewUtils.navigateSafe(
            ListConverter.findNavController(this),
            TokenEditEvent(tokenEditData = token),
            null,
        )
    }
}
