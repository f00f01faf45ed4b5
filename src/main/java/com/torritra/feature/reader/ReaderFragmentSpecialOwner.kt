package com.torritra.feature.reader

import wd.FragmentHolder

class ReaderFragmentSpecialOwner(
    private val holder: FragmentHolder,
) : () -> ReaderFragment {

    /**
     * Throws ClassCastException if the holder holds another fragment type.
     */
    override fun invoke(): ReaderFragment {
        return holder.fragment as ReaderFragment
    }

}
