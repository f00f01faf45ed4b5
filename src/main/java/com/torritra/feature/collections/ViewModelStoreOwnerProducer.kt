/*
 * Hands back the fragment from the wrapped producer, typed as a ViewModelStoreOwner.
 */
package com.torritra.feature.collections

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProducer(private val ownerProducer: FragmentOwnerProducer) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
