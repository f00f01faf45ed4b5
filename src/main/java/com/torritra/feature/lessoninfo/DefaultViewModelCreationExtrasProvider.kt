package com.torritra.feature.lessoninfo

import androidx.lifecycle.X_2
import androidx.lifecycle.j

final class DefaultViewModelCreationExtrasProvider(
    private val owner: Lazy<X_2>
) : () -> Any {

    // Falls back to the empty extras when the owner has no default factory.
    override fun invoke(): Any {
        val x: X_2 = owner.value
        // An owner that is not a j has no default extras to offer.
        val factoryOwner = x as? j
        return if (factoryOwner != null) factoryOwner.f() else h2.a_2.a_3.b
    }
}
