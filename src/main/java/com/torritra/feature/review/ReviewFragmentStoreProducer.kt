/*
 * Gives the ViewModelStore of a lazily resolved owner, and the cast throws unless that owner is a
 * ViewModelStoreOwner.
 */
package com.torritra.feature.review

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ReviewFragmentStoreProducer(private val lazyOwner: Lazy<*>) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return (lazyOwner.value as ViewModelStoreOwner).viewModelStore
    }
}
