/*
 * Click, long-click and image-load listeners for the library list's lesson and course rows. The
 * click listeners forward the item they were built with to the adapter's libraryInteraction. The
 * image listeners show and hide a row's loading spinner, and put in a book placeholder when
 * loading fails.
 */
package libraryui

import android.view.View
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.torritra.core.ui.gone
import com.torritra.core.ui.visible
import com.torritra.feature.library.LibraryItemsAdapter
import com.torritra.feature.library.R
import com.torritra.feature.library.databinding.CourseItemBinding
import com.torritra.feature.library.databinding.LessonItemBinding

/**
 * The item is bound at construction, so a new listener must be set whenever the row is rebound to
 * another item.
 */
class LessonClickListener(
    private val holder: LibraryItemsAdapter.ItemViewHolder.LessonViewHolder,
    private val adapter: LibraryItemsAdapter,
    private val item: LibraryItemsAdapter.AdapterItem.Lesson,
) : View.OnClickListener {
    override fun onClick(view: View) = adapter.libraryInteraction.onLessonClick(item)
}

class LessonLongClickListener(
    private val holder: LibraryItemsAdapter.ItemViewHolder.LessonViewHolder,
    private val adapter: LibraryItemsAdapter,
    private val item: LibraryItemsAdapter.AdapterItem.Lesson,
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        adapter.libraryInteraction.onLessonLongClick(item, view)
        // Returning true consumes the long press, so the ordinary click listener does not also
        // fire.
        return true
    }
}

class CourseClickListener(
    private val holder: LibraryItemsAdapter.ItemViewHolder.CourseViewHolder,
    private val adapter: LibraryItemsAdapter,
    private val item: LibraryItemsAdapter.AdapterItem.Course,
) : View.OnClickListener {
    override fun onClick(view: View) = adapter.libraryInteraction.onCourseClick(item)
}

class CourseLongClickListener(
    private val holder: LibraryItemsAdapter.ItemViewHolder.CourseViewHolder,
    private val adapter: LibraryItemsAdapter,
    private val item: LibraryItemsAdapter.AdapterItem.Course,
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        adapter.libraryInteraction.onCourseLongClick(item, view)
        // Consumed as for lessons, so onCourseClick does not also fire after a long press.
        return true
    }
}

/** The lesson's cover: the spinner shows while it loads; one that fails shows the placeholder. */
class LessonImageListener(private val binding: LessonItemBinding) : ImageRequest.Listener {
    /**
     * Shown here and hidden by both onSuccess and onError, so the spinner goes away once a request
     * succeeds or fails.
     */
    override fun onStart(request: ImageRequest) = binding.loading.visible()

    override fun onSuccess(request: ImageRequest, result: SuccessResult) = binding.loading.gone()

    override fun onError(request: ImageRequest, result: ErrorResult) {
        binding.loading.gone()
        // The placeholder replaces whatever the failed request left in the cover view.
        binding.cover.setImageResource(R.drawable.ic_book_24)
    }
}

/** The course's cover; one that fails shows the placeholder. */
class CourseImageListener(private val binding: CourseItemBinding) : ImageRequest.Listener {
    /**
     * Course rows have no spinner, so only failure is handled, with the same placeholder as
     * lessons.
     */
    override fun onError(request: ImageRequest, result: ErrorResult) = binding.cover.setImageResource(R.drawable.ic_book_24)
}
