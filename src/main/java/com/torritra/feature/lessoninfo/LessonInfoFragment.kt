/*
 * Shows a lesson's details inside a bottom-sheet dialog: it sizes the sheet to the screen, loads
 * the cover image, hides sections according to the navigation arguments, and wires clicks to the
 * view model. While the view is at least STARTED, it collects the view model's flows and channel
 * to drive the UI and navigation. userUpdatePending is set from outside and consumed once in
 * onResume, and hasLoaded, set by the loading flow, decides whether errors also raise a snackbar.
 * The adapter only exists after onViewCreated, so lessonTagsAdapter must not be read before then.
 */
package com.torritra.feature.lessoninfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torritra.core.ui.ImageSize
import com.torritra.core.ui.LessonInfoSource
import com.torritra.feature.lessoninfo.databinding.FragmentLessonInfoBinding
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.ViewUtils.setHeight as setViewHeight
import com.torritra.core.ui.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.launch
import com.torritra.core.ui.BaseFragment
import com.torritra.feature.lessoninfo.LessonInfoFragmentArgs as LessonInfoArgs
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.navigation.Destination

@AndroidEntryPoint(BaseFragment::class)
class LessonInfoFragment : Hilt_LessonInfoFragment() {

    override fun getTheme(): Int = 2132148239

    /**
     * Uses bind rather than inflate because onCreateView inflates the layout itself.
     */
    internal val binding: FragmentLessonInfoBinding by viewBinding(FragmentLessonInfoBinding::bind)

    @Inject
    lateinit var navGraphController: NavGraphController
    /**
     * The same lazily built owner feeds both the store and the creation extras, so they always
     * refer to one owner.
     */
    private val viewModelOwner = lazy(LazyThreadSafetyMode.NONE) { ViewModelStoreOwnerProvider(LessonInfoFragmentOwnerProvider(this))() }
    internal val viewModel: LessonInfoViewModel by createViewModelLazy(
        LessonInfoViewModel::class, ViewModelStoreProvider(viewModelOwner), DefaultViewModelCreationExtrasProvider(viewModelOwner),
    )
    internal val navArgs: LessonInfoArgs by navArgs()
    /**
     * Internal so other code can request a refresh; onResume clears it before calling updateUser.
     */
    internal var userUpdatePending = false
    /**
     * Flips to true the first time the loading flow emits true and never resets.
     */
    private var hasLoaded = false
    private var adapter: LessonInfoAdapter? = null
    /**
     * Throws IllegalStateException if read before onViewCreated has assigned the adapter.
     */
    internal val lessonTagsAdapter: LessonInfoAdapter get() = checkNotNull(adapter)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater.inflate(R.layout.fragment_lesson_info, container, false)

    override fun onResume() {
        super.onResume()
        // Example: with the flag true, the first resume refreshes once and the next resume skips.
        if (userUpdatePending) {
            userUpdatePending = false
            viewModel.updateUser()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // dialog is null when the fragment is not shown as a dialog, and then the sizing is
        // skipped.
        val bottomSheet: View? =
            dialog?.findViewById(com.google.android.material.R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            val displayMetrics = resources.displayMetrics
            // Sheet takes the screen height minus a fixed top gap
            bottomSheetBehavior.peekHeight = displayMetrics.heightPixels - 160
            // The root gets the same height as the peek height: on a 2000-pixel-tall screen, both
            // are 1840.
            setViewHeight(binding.root, displayMetrics.heightPixels - 160)
        }
        val imageUrl = navArgs.imageUrl
        val imageUrl2 = imageUrl(navArgs.imageUrl, navArgs.language, ImageSize.Medium)
        // The scale type follows the raw argument: a null or empty URL gives FIT_CENTER, and any
        // other value gives CENTER_CROP.
        if (imageUrl.isNullOrEmpty()) {
            binding.coverImage.scaleType = ImageView.ScaleType.FIT_CENTER
        } else {
            binding.coverImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        Glide.with(requireContext())
            .asBitmap()
            .load(imageUrl2)
            .listener(LessonInfoImageListener(imageUrl2, this))
            .into(binding.coverImage)
        // Each of these checks writes visibility only when the view is not already GONE.
        if (binding.lessonSection.visibility != View.GONE &&
            navArgs.source == LessonInfoSource.Lesson
        ) {
            binding.lessonSection.visibility = View.GONE
        }
        // Both course sources hide the course section.
        if (binding.courseSection.visibility != View.GONE &&
            (
                    navArgs.source == LessonInfoSource.CoursePlaylist ||
                            navArgs.source == LessonInfoSource.Course
                    )
        ) {
            binding.courseSection.visibility = View.GONE
        }
        // isBlank also treats a whitespace-only description as missing, and notes below uses the
        // same test.
        if (binding.summary.visibility != View.GONE &&
            navArgs.description.isBlank()
        ) {
            binding.summary.visibility = View.GONE
        }
        if (binding.notes.visibility != View.GONE &&
            navArgs.description.isBlank()
        ) {
            binding.notes.visibility = View.GONE
        }
        binding.title.text = navArgs.title
        binding.tooltip.setOnClickListener { viewModel.onEvent(LessonInfoEvent.TogglePlaylist) }
        binding.statsContainer.setOnClickListener(StatsClick(this))
        // A new adapter is created each time the view is created.
        adapter = LessonInfoAdapter(LessonInfoAdapter.Builder())
        // repeatOnLifecycle cancels every child collector on STOP and starts them again on START.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.lessonInfoError.collect {
                        // Try again restarts loading with the course and lesson ids from the
                        // navigation arguments.
                        showErrorDialog(
                            it,
                            onTryAgain = {
                                viewModel.start(navArgs.courseId, navArgs.lessonId)
                            },
                        )
                        // Before any loading has been seen, only the dialog appears; afterwards, a
                        // snackbar is shown as well.
                        if (hasLoaded) {
                            showErrorSnackBar(
                                ErrorMessage(it.message, it.errorCode, it.status),
                            )
                        }
                    }
                }
                launch { observeLessonInfo() }
                launch { observeSharedBy() }
                launch { observePlaylistCount() }
                launch { observeStatus() }
                launch { observeText() }
                launch { viewModel.roseGiven.collect { setLikeEnabled(it) } }
                launch { observeEvents() }
                launch { observeMessages() }
                launch { LessonInfoViewModelCollector(this@LessonInfoFragment)(this) }
                launch {
                    // Reads the channel until the scope is cancelled; events other than
                    // PlaylistChange are ignored.
                    for (event in viewModel.eventChannel) {
                        if (event is LessonInfoUiEvent.PlaylistChange) {
                            navGraphController.navigate(Destination.Playlist(event.lesson.id, "", event.userHasSelected))
                        }
                    }
                }
                launch {
                    viewModel.lessonInfoLoading.collect {
                        if (it) {
                            hasLoaded = true
                        }
                        // The progress indicator follows the loading flag on every emission.
                        binding.progressIndicator.visible(it, false)
                    }
                }
            }
        }
    }
}
