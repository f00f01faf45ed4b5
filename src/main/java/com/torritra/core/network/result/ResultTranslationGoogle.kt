/*
 * Wraps a list of simple translations; a missing list decodes as empty.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultTranslationGoogle(
    val translations: List<ResultTranslationSimple> = emptyList(),
)
