/*
 * Holds query filters that Moshi turns into JSON. The collections default to empty. Several
 * nullable fields have no default, so callers must pass them explicitly.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestQuery(
    val pageSize: Int = 0,
    val sortBy: String? = "",
    val sections: Set<String> = emptySet(),
    val resources: Set<String> = emptySet(),
    val level: Set<Int> = emptySet(),
    val isExternal: Boolean?,
    val isPersonal: Boolean?,
    val provider: Int?,
    val tags: List<String> = arrayListOf(),
    val accents: List<String> = arrayListOf(),
    val sharedBy: Int?,
    val isPending: Boolean? = false
)
