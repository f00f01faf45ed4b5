/*
 * Wraps another owner-producing function in a named class, forwarding every call to it unchanged.
 */
package com.torritra.feature.review.activities

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreOwnerProvider(private val ownerProvider: Function0<ViewModelStoreOwner>) :
    Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProvider.invoke()
}
