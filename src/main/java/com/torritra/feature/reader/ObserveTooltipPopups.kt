package com.torritra.feature.reader

import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.FragmentReplacer
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderFragment.observeTooltipPopups() {
    viewModel.repository.tooltipPopups.collectLatest { data ->
        FragmentReplacer.setPanelVisible(childFragmentManager, !FragmentHelper.isDocked(this@observeTooltipPopups))
        // The popup appears 400 ms later; a newer emission does not cancel an already posted
        // callback.
        binding.popupContainer.postDelayed({ showTokenPopup(data) }, 400)
    }
}
