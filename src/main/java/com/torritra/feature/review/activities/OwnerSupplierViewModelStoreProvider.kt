/*
 * Adapts an OwnerSupplier into a plain function returning a ViewModelStoreOwner, delegating each
 * call to it.
 */
package com.torritra.feature.review.activities

import androidx.lifecycle.ViewModelStoreOwner

internal class OwnerSupplierViewModelStoreProvider(private val ownerSupplier: OwnerSupplier) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerSupplier.invoke()
}
