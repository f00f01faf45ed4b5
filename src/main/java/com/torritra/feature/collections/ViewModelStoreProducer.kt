/*
 * Returns the view model store of a lazily held owner, resolving that owner only when first
 * invoked.
 */
package com.torritra.feature.collections

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val owner: Lazy<ViewModelStoreOwner>) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = owner.value.viewModelStore
}
