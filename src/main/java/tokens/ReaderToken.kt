package tokens

import com.torritra.core.model.token.TextTokenType
import com.torritra.core.model.token.TokenTransliteration

/** A word or number of the reader's content: where it stands in the content and in its sentence. */
data class ReaderToken(
    val startCharInContent: Int,
    val endCharInContent: Int,
    val startCharInSentence: Int,
    val endCharInSentence: Int,
    val value: String,
    val tokenIndex: Int,
    val sentenceIndex: Int,
    val indexInSentence: Int,
    val type: TextTokenType,
    val notes: String = "",
    val transliteration: TokenTransliteration? = null,
    val wordId: Int = 0,
    val hint: Map<String, String> = emptyMap(),
)
