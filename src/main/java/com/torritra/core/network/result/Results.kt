/*
 * A page of results as mapped by Moshi, with a total count, links to neighbouring pages and the
 * items.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Results<ResultType>(
    val count: Int = 0,
    val next: String?,
    val previous: String?,
    val results: List<ResultType>? = emptyList(),
)
