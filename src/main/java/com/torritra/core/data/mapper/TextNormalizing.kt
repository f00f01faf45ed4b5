package com.torritra.core.data.mapper

import java.text.Normalizer
import java.util.Locale

/** Lower case by the rules of the text's own language (Turkish dotless i, for one). */
fun String.lowercased(locale: Locale): String = lowercase(locale)

/**
 * The form in which a card's text and a lesson's word are compared: composed Unicode, with single
 * spaces and no punctuation at either end (a vowel mark is no punctuation). Every language is
 * normalized alike.
 */
@Suppress("UNUSED_PARAMETER")
fun String.normalizeText(languageCode: String): String =
    Normalizer.normalize(this, Normalizer.Form.NFC).trim().replace(WHITESPACE, " ").trim { !it.isLetterOrDigit() && !it.category.code.startsWith("M") }

/** The words of a text, in order. */
fun tokenize(text: String): List<String> = WORD.findAll(text).map { it.value }.toList()

private val WHITESPACE = Regex("\\s+")
private val WORD = Regex("[\\p{L}\\p{M}\\p{N}]+(?:['’][\\p{L}\\p{M}\\p{N}]+)*")
