/*
 * Shows every emitted token popup, first selecting its token unless the id is null or -1.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderFragment.observeTokenPopups() {
    viewModel.tokenController.tokenPopups().collectLatest { data ->
        data.tokenId?.takeIf { it != -1 }?.let(viewModel::selectToken)
        showTokenPopup(data)
    }
}
