/*
 * Holds one fast-search library entry; id and language must be given, while type, title and
 * imageUrl have default values.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LibraryFastSearch(
    val id: String,
    val language: String,
    val type: String = "",
    val title: String = "",
    val imageUrl: String? = ""
)
