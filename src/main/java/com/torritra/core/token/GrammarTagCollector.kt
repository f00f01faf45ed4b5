/*
 * Logs one analytics event per emitted grammar tag, using the tag string as the key and the
 * grammar-tag opened-path value.
 */
package com.torritra.core.token

import com.torritra.core.analytics.data.LqAnalyticsValues

class GrammarTagCollector internal constructor(val fragment: TokenFragment) : suspend (String) -> Unit {

    override suspend fun invoke(it: String) {
        logEvent(
            context = fragment.requireActivity(),
            key = it,
            value = LqAnalyticsValues.GrammarOpenedPath.GrammarTag.value
        )
    }
}
