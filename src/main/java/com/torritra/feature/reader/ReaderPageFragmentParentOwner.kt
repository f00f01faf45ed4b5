/*
 * Turns an untyped producer into a ViewModelStoreOwner supplier, calling the producer again on
 * every invoke.
 */
package com.torritra.feature.reader

import androidx.lifecycle.ViewModelStoreOwner

class ReaderPageFragmentParentOwner(
    private val ownerProducer: () -> Any?
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer.invoke() as ViewModelStoreOwner
    }

}
