package com.torritra.feature.lessoninfo

import android.content.DialogInterface
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torritra.core.model.library.LessonInfo
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.navigation.Destination
import com.torritra.core.ui.gone
import com.torritra.feature.lessoninfo.databinding.FragmentLessonInfoBinding

// The info sheet's buttons (ObserveLessonInfo sets them on each emission).

/** Edit: the lesson's sentences. */
class ActionClick(private val fragment: LessonInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.findNavController().navigate(R.id.lessonEditSentencesFragment, bundleOf("lessonId" to fragment.navArgs.lessonId))
    }
}

/** Start: the lesson in the reader. */
class StartClick(private val fragment: LessonInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val courseId = fragment.navArgs.courseId.takeIf { it > 0 }
        fragment.navGraphController.navigate(Destination.Lesson(fragment.navArgs.lessonId, courseId = courseId))
    }
}

/** Play: the lesson's audio is downloaded for the player. */
class PlayClick(private val fragment: LessonInfoFragment, private val binding: FragmentLessonInfoBinding) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.viewModel.lessonInfo.value?.let { fragment.viewModel.onEvent(LessonInfoEvent.Download(it)) }
    }
}

/** Heart: the lesson goes to the favourites; once there, the heart is full. */
class FavoriteClick(
    private val lessonInfo: LessonInfo,
    private val counter: LibraryItemCounter?,
    private val fragment: LessonInfoFragment,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (counter?.isFavorite != true) fragment.viewModel.addToFavorites()
    }
}

/** Rose: gives the lesson a like. */
class LikeClick(private val fragment: LessonInfoFragment, private val lessonInfo: LessonInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.viewModel.like()
    }
}

/** Bookmark: saves the lesson to the user's lessons. */
class BookmarkClick(private val fragment: LessonInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.viewModel.onEvent(LessonInfoEvent.UpdateSave)
    }
}

/** Lock: the review of the lesson's words. */
class ReviewClick(private val fragment: LessonInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.navGraphController.navigate(Destination.Review(fragment.navArgs.lessonId))
    }
}

/** Level: a search of the lessons of that level. */
class InfoClick(private val fragment: LessonInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.navGraphController.navigate(Destination.Search(fragment.binding.levelText.text.toString()))
    }
}

/** The private lesson's translation is put away. */
class DeleteClick(private val fragment: LessonInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.binding.descriptionContainer.gone()
    }
}

/** Notes: the whole of the lesson's notes. */
class NotesClick(private val lessonInfo: LessonInfo, private val fragment: LessonInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        MaterialAlertDialogBuilder(fragment.requireContext()).setMessage(lessonInfo.notes).setPositiveButton(R.string.dialog_ok, null).show()
    }
}

/** Stats: the lesson can be completed, after the alert that says how much of it is known. */
class StatsClick(private val fragment: LessonInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.viewModel.askToCompleteLesson()
}

/** The lesson-complete alert's confirm: the lesson is completed on the server. */
class LessonInfoConfirmListener(private val fragment: LessonInfoFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = fragment.viewModel.completeLesson()
}

/** The lesson-complete alert's cancel. */
object LessonInfoCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
