/*
 * Reacts to a locale picked in the popular-meanings spinner. It recolors the shown item's text,
 * then passes the chosen locale code to the view model in a coroutine tied to the fragment's
 * lifecycle.
 */
package com.torritra.core.token

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.torritra.core.ui.ViewExtensions
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class TokenLocaleSpinnerListener(
    private val fragment: TokenFragment,
    private val list: List<String>,
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        (parent?.getChildAt(0) as? TextView)?.setTextColor(
            ViewExtensions.colorFromAttr(fragment.requireContext(), 2130969626)
        )
        // The position indexes the same locales list the spinner adapter was built from, so both
        // must stay in the same order.
        val selected = list[position]
        val viewModel = fragment.viewModel
        fragment.lifecycleScope.launch { viewModel.onPopularMeaningsLocaleChanged(selected) }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {
        // no-op
    }
}
