/*
 * JSON body holding three required non-null strings: source, target and text.
 */
package com.torritra.core.network.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestTranslate(
    val source: String,
    val target: String,
    val text: String
)
