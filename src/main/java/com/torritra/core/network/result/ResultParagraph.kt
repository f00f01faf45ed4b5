/*
 * Holds one paragraph as a list of sentences, empty when none are given.
 */
package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultParagraph(val sentences: List<ResultSentence> = emptyList())
