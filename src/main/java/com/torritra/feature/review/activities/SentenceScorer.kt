package com.torritra.feature.review.activities

import java.util.Locale

/**
 * An arranged sentence against the right one, word by word at the same positions; case and
 * punctuation don't count (a vowel mark is no punctuation). A word missing at the end is a
 * mismatch.
 */
class SentenceScorer(private val locale: Locale, sentence: String, answer: String) {
    private fun words(text: String) =
        text.lowercase(locale).split(Regex("\\s+")).map { word -> word.trim { !it.isLetterOrDigit() && !it.category.code.startsWith("M") } }.filter { it.isNotEmpty() }

    private val given = words(sentence)
    private val expected = words(answer)

    val matches: List<Int> = expected.indices.filter { given.getOrNull(it) == expected[it] }
    val mismatches: List<Int> = (0 until maxOf(given.size, expected.size)).filter { it !in matches }
}
