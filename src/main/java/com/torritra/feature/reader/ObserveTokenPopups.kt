package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest

private suspend fun ReaderFragment.observeTokenPopups() {
    viewModel.repository.tokenPopups.collectLatest { data ->
        if (data.id != -1) {
            viewModel.selectToken(data.id)
        }
        showTokenPopup(data)
    }
}
