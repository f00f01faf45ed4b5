/*
 * Models a login error body; the JSON key non_field_errors fills nonFieldErrors, which is an empty
 * list when the key is absent.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ResultErrorLogin(
    val detail: String = "",
    @Json(name = "non_field_errors")
    val nonFieldErrors: List<String> = emptyList()
)
