package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A card of the user's vocabulary as the server keeps it: the term, its learning status, the
 * meanings (hints), tags and notes, and when it is next due for review.
 */
@JsonClass(generateAdapter = true)
data class ResultVocabularyCard(
    val pk: Int = 0,
    val term: String = "",
    val fragment: String? = null,
    val status: Int = 0,
    @Json(name = "extended_status")
    val extendedStatus: Int? = null,
    val notes: String? = null,
    val hints: List<ResultMeaning> = emptyList(),
    val tags: List<String> = emptyList(),
    val srsDueDate: String? = null,
) {
    /** The card's id, as the reader page names it. */
    val termId: Int get() = pk
    val id: Int get() = pk
}
