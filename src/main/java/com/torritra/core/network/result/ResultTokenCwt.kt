package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A context translation as the server sends it; every field has a default.
 */
@JsonClass(generateAdapter = true)
data class ResultTokenCwt(
    val word: String = "",
    val sentence: String = "",
    @Json(name = "src_language") val languageSrc: String = "",
    @Json(name = "dst_language") val languageDst: String = "",
    val translation: String = "",
)
