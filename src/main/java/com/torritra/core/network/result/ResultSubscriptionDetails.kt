/*
 * Wraps one nullable subscription detail parsed by Moshi; a missing or null detail field yields
 * null.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultSubscriptionDetails(
    val detail: ResultSubscriptionDetail?,
)
