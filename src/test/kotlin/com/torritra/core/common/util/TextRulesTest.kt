package com.torritra.core.common.util

import com.torritra.core.data.mapper.normalizeText
import com.torritra.feature.review.activities.SentenceScorer
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules that words and times follow before they are kept or shown. */
class TextRulesTest {

    @Test
    fun wordKeysDropSurroundingPunctuationAndCase() {
        // A decomposed "É" (E + combining acute) keys the same as the composed one.
        assertEquals("école", TextNormalizer.normalize("«E\u0301cole!»", Locale.FRENCH))
        assertEquals("ıi", TextNormalizer.normalize(" Iİ, ", Locale("tr")))
        assertEquals("l'eau", TextNormalizer.normalize("L'eau.", Locale.FRENCH))
        // A word keeps a vowel mark at its end: a card's text, and a word of an arranged sentence
        assertEquals("नमस्ते", "नमस्ते।".normalizeText("hi"))
        assertEquals(listOf(0), SentenceScorer(Locale("hi"), "नमस्त", "नमस्ते").mismatches)
    }

    @Test
    fun durationsAndServerDates() {
        assertEquals("", DateUtils.formatDuration(0))
        assertEquals("1:30", DateUtils.formatDuration(90_000))
        assertEquals("1:01:05", DateUtils.formatDuration(3_665_000))
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            assertEquals("2024-03-02", DateUtils.formatDate("2024-03-01T23:30:00-01:00", 1, "yyyy-MM-dd"))
            // A time without an offset is the device's own.
            assertEquals("2024-03-01", DateUtils.formatDate("2024-03-01T23:30:00", 1, "yyyy-MM-dd"))
        } finally {
            TimeZone.setDefault(zone)
        }
        assertEquals("not a date", DateUtils.formatDate("not a date", 1, "yyyy-MM-dd"))
    }
}
