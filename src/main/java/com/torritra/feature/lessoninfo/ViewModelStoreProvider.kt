/*
 * Returns the lazily resolved owner's ViewModelStore, and the Lazy initializes the owner only on
 * the first call.
 */
package com.torritra.feature.lessoninfo

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

final class ViewModelStoreProvider(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return owner.value.viewModelStore
    }
}
