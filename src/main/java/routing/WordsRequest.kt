package routing

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.torritra.R

/** To the sheet of the new words of the reader's [page], in [language], to deal with (LessonMoveKnownFragment). */
class WordsRequest(val page: Int, val language: String, val words: Array<String>) : NavDirections {
    override val actionId: Int get() = R.id.lessonMoveKnownFragment
    override val arguments: Bundle get() = bundleOf("page" to page, "language" to language, "words" to ArrayList(words.asList()))
}
