/*
 * Turns each emitted triple into a Meaning navigation, passing its first, second and third parts
 * in that order.
 */
package com.torritra.core.token

import com.torritra.core.model.token.TokenMeaning

class NavigateMeaningCollector internal constructor(val fragment: TokenFragment) : suspend (Triple<String, TokenMeaning, String>) -> Unit {

    override suspend fun invoke(it: Triple<String, TokenMeaning, String>) {
        fragment.navGraphController.navigate(TokenNavigation.Meaning(it.first, it.second, it.third))
    }
}
