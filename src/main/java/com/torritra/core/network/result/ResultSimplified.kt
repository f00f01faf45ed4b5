/*
 * Optional status and isLocked strings, plus an id defaulting to zero.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultSimplified(
    val status: String? = null,
    val isLocked: String? = null,
    val id: Int = 0,
)
