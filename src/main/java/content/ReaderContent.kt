package content

import com.torritra.core.font.ReaderFont
import com.torritra.core.model.lesson.Lesson
import tokens.ReaderToken

/**
 * The lesson's text as the reader sets it: one [content] string (sentences joined by a marker in
 * sentence mode), each token with its place in it, and the settings that it shows in.
 */
data class ReaderContent(
    val lesson: Lesson,
    val content: String,
    val tokens: List<ReaderToken>,
    val font: ReaderFont,
    val fontSize: Int,
    val lineSpacing: Double,
    val wordSpacing: Boolean,
    val sentenceMode: Boolean,
    val theme: String,
    val fontFamily: String,
    val highlightStatuses: String,
    val textColor: String,
    val backgroundColor: String,
    val accordingToYourSettings: Boolean,
)
