/*
 * Click handler that hides the keyboard, then asks the view model to dismiss the token.
 */
package com.torritra.core.token

import android.view.View

class CollapseClickListener internal constructor(val fragment: TokenFragment) : View.OnClickListener {

    override fun onClick(it: View) {
        hideKeyboard(fragment.requireContext(), fragment.requireView())
        fragment.viewModel.dismiss()
    }
}
