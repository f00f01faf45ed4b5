/*
 * Returns the ViewModelStore of a lazily resolved owner and resolves the owner only when invoked.
 */
package com.torritra.feature.playlist

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class StoreOwnerProvider(
    private val owner: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override operator fun invoke(): ViewModelStore =
        owner.value.viewModelStore
}
