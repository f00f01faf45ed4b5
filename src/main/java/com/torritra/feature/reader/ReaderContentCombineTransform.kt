/*
 * Builds one ReaderContent from thirteen combined values: the reader text assembled from a
 * lesson's sentences, a list of word and number tokens with their character offsets, and the
 * display settings passed through. Sentences are either run together into one string with
 * paragraph breaks, trailing spaces and image markers, or, in sentence mode, kept as separate
 * strings joined by a separator. A running charIndex advances with each piece of text so that
 * token offsets point into the built content.
 */
package com.torritra.feature.reader

import com.torritra.core.font.ReaderFont
import com.torritra.core.model.lesson.Lesson
import com.torritra.core.model.lesson.LessonSentence
import com.torritra.core.model.token.TextTokenType
import com.torritra.core.model.token.TokenFurigana
import com.torritra.core.model.token.TokenTransliteration
import content.ReaderContent
import kotlinx.coroutines.flow.FlowCollector
import com.torritra.core.model.language.LanguageSupport
import text.StringUtils
import tokens.ReaderToken

class ReaderContentCombineTransform(private val model: ReaderViewModel) {
    /**
     * Expects the array slots in the fixed order cast below; a slot holding the wrong type throws
     * a cast exception.
     */
    suspend operator fun invoke(collector: FlowCollector<ReaderContent>, array: Array<Any?>) {
        val lesson = array[0] as Lesson
        val sentences = array[1] as List<LessonSentence>
        val availableFonts = array[2] as Map<String, ReaderFont>
        val fontSize = array[3] as Int
        val lineSpacing = array[4] as Double
        val wordSpacing = array[5] as Boolean
        val sentenceMode = array[6] as Boolean
        val theme = array[7] as String
        val fontFamily = array[8] as String
        val highlightStatuses = array[9] as String
        val textColor = array[10] as String
        val backgroundColor = array[11] as String
        val accordingToYourSettings = array[12] as Boolean
        // Falls back to Rubik when no font is registered for the current language code.
        val font =
            availableFonts[model.settings.languageCode()] ?: ReaderFont.Rubik
        var innerWordSpacing = wordSpacing
        // Languages written without spaces always get spacing between tokens
        if (!LanguageSupport.usesWordSpaces(model.settings.languageCode()))
            innerWordSpacing = true
        // Sentence numbers start at 1. charIndex is the offset into the whole content, while
        // sb.length gives the offset inside the current sentence.
        var index = 1
        var charIndex = 0
        val tokens = arrayListOf<ReaderToken>()
        val contentStr =
            StringBuilder()
        val sentenceContent =
            arrayListOf<String>()
        sentences.forEachIndexed { _, sentence ->
            if (contentStr.isNotEmpty() && !sentenceMode && sentence.startParagraph) {
                // A blank line goes between paragraphs, but not before the first sentence or in
                // sentence mode; its two characters are counted in charIndex.
                contentStr.append("\n\n")
                charIndex += 2
            }
            val sb = StringBuilder()
            sentence.tokens.forEach { token ->
                val punctuation = token.punctuation
                // Punctuation is always added to the text, but only numeric tokens get a
                // ReaderToken, typed PUNCT.
                if (punctuation != null) {
                    if (token.isNumber) {
                        tokens.add(
                            ReaderToken(
                                startCharInContent = charIndex,
                                endCharInContent = charIndex + punctuation.length,
                                startCharInSentence = sb.length,
                                endCharInSentence = sb.length + punctuation.length,
                                value = punctuation,
                                tokenIndex = token.index,
                                sentenceIndex = index,
                                indexInSentence = token.indexInSentence,
                                type = TextTokenType.PUNCT
                            )
                        )
                    }
                    charIndex += punctuation.length
                    sb.append(punctuation)
                } else if (token.whitespace != null) {
                    // A whitespace token becomes a single space only when spacing is on; otherwise
                    // it adds nothing and offsets do not move.
                    if (innerWordSpacing) {
                        charIndex += 1
                        sb.append(" ")
                    }
                } else {
                    // A word token with null text is skipped entirely; any other gets a WORD token
                    // carrying its word id, its translation as hint and a copy of each
                    // transliteration field, any of which may be null.
                    val tokenValue = token.text
                    if (tokenValue != null) {
                        tokens.add(
                            ReaderToken(
                                startCharInContent = charIndex,
                                endCharInContent = charIndex + tokenValue.length,
                                startCharInSentence = sb.length,
                                endCharInSentence = sb.length + tokenValue.length,
                                value = tokenValue,
                                tokenIndex = token.index,
                                sentenceIndex = index,
                                indexInSentence = token.indexInSentence,
                                notes = "",
                                transliteration = TokenTransliteration(
                                    token.transliteration?.hiragana,
                                    token.transliteration?.romaji,
                                    token.transliteration?.pinyin,
                                    token.transliteration?.hant,
                                    token.transliteration?.hans,
                                    token.transliteration?.jyutping,
                                    TokenFurigana(
                                        token.transliteration?.furigana?.chunk,
                                        token.transliteration?.furigana?.furigana
                                    ),
                                    token.transliteration?.latin
                                ),
                                type = TextTokenType.WORD,
                                wordId = token.wordId,
                                hint = token.translation
                            )
                        )
                        charIndex += tokenValue.length
                        sb.append(tokenValue)
                    }
                }
            }
            val opentag = sentence.opentag
            val url = sentence.url
            if (sentenceMode) {
                // In sentence mode a sentence with both a url and an open tag is left out of the
                // text and does not advance the sentence number.
                if (url == null || opentag == null) {
                    val sentenceStr = sb.toString()
                    sentenceContent.add(sentenceStr)
                    index++
                }
            } else {
                // Reserves one character for the space appended after every sentence; e.g. a first
                // sentence of "Hi", ",", a whitespace token and "you" gives tokens at 0–2 and 4–7
                // and leaves charIndex at 8 for the content "Hi, you ".
                charIndex++
                if (url != null && opentag != null && opentag == "img") {
                    // A sentence with a url and an img tag is written as its url wrapped in start
                    // and end markers instead of its text, and does not advance the sentence
                    // number.
                    val readerText = StringUtils.wrapWith(
                        "IMG_READER:",
                        url,
                        ":END_IMG_READER",
                    )
                    charIndex += readerText.length
                    contentStr.append(readerText)
                } else {
                    contentStr.append(sb)
                    index++
                }
                contentStr.append(" ")
            }
        }
        val content: String
        if (sentenceMode) {
            // Sentence mode joins the separate sentence strings with a fixed separator marker.
            content = sentenceContent.joinToString("***--ENDOFSENTENCE--***")
        } else {
            content = contentStr.toString()
        }
        // The emitted word spacing is the adjusted value, not the raw setting.
        collector.emit(
            ReaderContent(
                lesson, content, tokens, font, fontSize, lineSpacing, innerWordSpacing, sentenceMode,
                theme, fontFamily, highlightStatuses, textColor, backgroundColor,
                accordingToYourSettings
            )
        )
    }

}
