/*
 * Pairs a language and a query string with a user id, all three required.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SharedByUserAndQueryJoin(
    val language: String,
    val query: String,
    val userId: Int,
)
