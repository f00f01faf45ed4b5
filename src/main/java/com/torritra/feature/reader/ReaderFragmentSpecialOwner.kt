/*
 * Returns the holder's current fragment cast to ReaderFragment; any other fragment type throws
 * ClassCastException.
 */
package com.torritra.feature.reader

import com.torritra.core.ui.FragmentHolder

class ReaderFragmentSpecialOwner(
    private val holder: FragmentHolder,
) : () -> ReaderFragment {

    override fun invoke(): ReaderFragment {
        return holder.fragment as ReaderFragment
    }

}
