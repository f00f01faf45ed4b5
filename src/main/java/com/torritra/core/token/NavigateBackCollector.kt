/*
 * Navigates to TokenNavigation.Close on every close event, whatever its boolean value.
 */
package com.torritra.core.token

class NavigateBackCollector internal constructor(val fragment: TokenFragment) : suspend (Boolean) -> Unit {

    override suspend fun invoke(it: Boolean) {
        fragment.navGraphController.navigate(TokenNavigation.Close)
    }
}
