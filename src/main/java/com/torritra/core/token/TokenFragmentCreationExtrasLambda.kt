/*
 * When called, this resolves the lazy owner and returns its default creation extras. If the owner
 * lacks a default factory, it returns the empty extras.
 */
package com.torritra.core.token

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

class TokenFragmentCreationExtrasLambda(private val owner: Lazy<*>): Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        val value = owner.value
        val hasDefault = value as? HasDefaultViewModelProviderFactory
        return hasDefault?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
