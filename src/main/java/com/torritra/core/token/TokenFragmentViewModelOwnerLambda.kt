/*
 * Returns the holder's value cast to TokenFragment on each call; any other type throws.
 */
package com.torritra.core.token

import com.torritra.core.token.ValueHolder
import kotlin.jvm.internal.Lambda

class TokenFragmentViewModelOwnerLambda(private val holder: ValueHolder): Lambda<TokenFragment>(0), Function0<TokenFragment> {

    override fun invoke(): TokenFragment = holder.value as TokenFragment
}
