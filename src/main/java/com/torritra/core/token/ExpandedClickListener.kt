/*
 * Confirm-button handler that hides the keyboard, then dismisses through the view model with
 * auto-create set to true.
 */
package com.torritra.core.token

import android.view.View

class ExpandedClickListener internal constructor(val fragment: TokenFragment) : View.OnClickListener {

    override fun onClick(it: View) {
        hideKeyboard(fragment.requireContext(), fragment.requireView())
        fragment.viewModel.dismissWithAutoCreate(true)
    }
}
