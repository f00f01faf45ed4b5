/*
 * When called, this resolves the lazy owner and returns its ViewModelStore; a
 * non-ViewModelStoreOwner throws.
 */
package com.torritra.core.token

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class TokenFragmentViewModelStoreLambda(private val owner: Lazy<*>): Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        val value = owner.value

        return (value as ViewModelStoreOwner).viewModelStore
    }
}
