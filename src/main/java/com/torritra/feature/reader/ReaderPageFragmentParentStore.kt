/*
 * Supplies the ViewModelStore of a lazily resolved owner, so the first call forces the lazy value.
 */
package com.torritra.feature.reader

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ReaderPageFragmentParentStore(
    private val owner: Lazy<*>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return (owner.value as ViewModelStoreOwner).viewModelStore
    }

}
