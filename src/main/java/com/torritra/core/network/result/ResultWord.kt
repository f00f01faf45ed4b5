package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

/**
 * A word of a lesson; id is set from the key the word is listed under.
 */
@JsonClass(generateAdapter = true)
data class ResultWord(
    var id: Int = 0,
    val text: String? = null,
)
