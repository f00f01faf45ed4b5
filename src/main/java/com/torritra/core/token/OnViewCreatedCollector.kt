/*
 * Each time the view lifecycle reaches CREATED, this clears the view model's keyboard flag if the
 * keyboard is not showing.
 */
package com.torritra.core.token

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.torritra.core.ui.ViewUtils

internal suspend fun TokenFragment.collectViewCreated() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        if (!ViewUtils.isKeyboardVisible(requireView())) {
            viewModel.setKeyboardVisible(false)
        }
    }
}
