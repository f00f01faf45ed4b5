package com.torritra.core.network.result

/**
 * A lesson's words; ResultWordsAdapter reads them from a JSON object keyed by word id.
 */
data class ResultWords(
    val words: List<ResultWord>,
)
