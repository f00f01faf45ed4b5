/*
 * Returns the fragment from a ReaderPageFragmentSelf as a ViewModelStoreOwner without a cast,
 * since the fragment type already is one.
 */
package com.torritra.feature.reader

import androidx.lifecycle.ViewModelStoreOwner

class ReaderPageFragmentSelfOwner(
    private val ownerProducer: ReaderPageFragmentSelf
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer.invoke()
    }

}
