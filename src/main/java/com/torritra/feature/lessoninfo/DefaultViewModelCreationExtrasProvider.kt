package com.torritra.feature.lessoninfo

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

final class DefaultViewModelCreationExtrasProvider(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {

    // Falls back to the empty extras when the owner has no default factory.
    override fun invoke(): CreationExtras {
        val x: ViewModelStoreOwner = owner.value
        // An owner that is not a HasDefaultViewModelProviderFactory has no default extras to offer.
        val factoryOwner = x as? HasDefaultViewModelProviderFactory
        return if (factoryOwner != null) factoryOwner.defaultViewModelCreationExtras else CreationExtras.Empty
    }
}
