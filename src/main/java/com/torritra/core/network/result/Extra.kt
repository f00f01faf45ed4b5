/*
 * Models a JSON object holding an optional book, which defaults to a new Book().
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Extra(
    @Json(name = "book") val book: Book? = Book()
)
