package directions

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.torritra.R
import com.torritra.core.ui.LessonInfoSource

/** To the lesson complete screen; [isCompleted] false when the lesson is only left. */
data class LessonCompleteDirections(val lessonId: Int, val isCompleted: Boolean) : NavDirections {
    override val actionId: Int get() = R.id.lessonCompleteFragment
    override val arguments: Bundle get() = bundleOf("lessonId" to lessonId, "isCompleted" to isCompleted)
}

/** To the lesson's info sheet. */
data class LessonDetailsDirections(val lessonId: Int) : NavDirections {
    override val actionId: Int get() = R.id.lessonInfoFragment
    override val arguments: Bundle get() = bundleOf("lessonId" to lessonId, "title" to "", "source" to LessonInfoSource.Lesson, "courseId" to -1)
}

/** To the edit of the lesson's sentences. */
data class LessonOptionsDirections(val lessonId: Int, val isDocked: Boolean) : NavDirections {
    override val actionId: Int get() = R.id.lessonEditSentencesFragment
    override val arguments: Bundle get() = bundleOf("lessonId" to lessonId)
}

/** To the reader, in place of the lesson read now. */
object ReaderDirections {
    /** [lessonId] of [courseId]; the reader opens at its bookmark, so [page], [query] and [delay] change nothing. */
    fun toLesson(lessonId: Int, courseId: Int, page: Int, query: String?, delay: Int): NavDirections = object : NavDirections {
        override val actionId: Int get() = R.id.lesson_fragment
        override val arguments: Bundle get() = bundleOf("lessonId" to lessonId, "courseId" to courseId)
    }
}
