/*
 * Supplier that always returns the fragment it was constructed with.
 */
package com.torritra.feature.reader

class ReaderPageFragmentSelf(
    private val fragment: ReaderPageFragment
) : Function0<ReaderPageFragment> {
    override fun invoke(): ReaderPageFragment {
        return fragment
    }

}
