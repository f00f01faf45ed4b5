/*
 * Resolves the lazy owner on the first call and returns that owner's view model store on every
 * call.
 */
package com.torritra.feature.reader

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ReaderFragmentSpecialStore(
    private val owner: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return owner.value.viewModelStore
    }

}
