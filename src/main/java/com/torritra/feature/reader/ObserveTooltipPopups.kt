package com.torritra.feature.reader

import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.FragmentReplacer
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderFragment.observeTooltipPopups() {
    viewModel.repository.tooltipPopups.collectLatest { data ->
        FragmentReplacer.setPanelVisible(childFragmentManager, !FragmentHelper.isDocked(this@observeTooltipPopups))
        // The popup appears 400 ms later; a newer emission cancels a pending popup.
        delay(400)
        showTokenPopup(data)
    }
}
