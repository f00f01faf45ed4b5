/*
 * Puts the locale list and both halves of the pair into one triple.
 */
package com.torritra.core.token

internal fun <L, A, B> localesSelected(
    locales: List<L>,
    localePair: Pair<A, B>
) = Triple(locales, localePair.first, localePair.second)
