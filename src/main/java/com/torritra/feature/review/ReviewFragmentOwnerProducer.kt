/*
 * Returns the holder's fragment cast to ReviewFragment, which throws for any other type.
 */
package com.torritra.feature.review

import com.torritra.core.ui.FragmentHolder

class ReviewFragmentOwnerProducer(private val holder: FragmentHolder) : Function0<Any?> {
    override fun invoke(): Any? {
        return holder.fragment as ReviewFragment
    }
}
