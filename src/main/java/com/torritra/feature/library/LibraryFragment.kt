package com.torritra.feature.library

import com.torritra.core.analytics.AnalyticsTracker
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.transition.MaterialSharedAxis
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.LibraryTab
import com.torritra.feature.library.databinding.FragmentHomeLibraryBinding
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.applyWindowInsets
import com.torritra.core.ui.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.launch
import com.torritra.core.navigation.Destination
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.navigation.Router
import com.torritra.core.datastore.PreferenceStore as TutorialPreferences
import com.torritra.core.common.util.AppUtils
import com.torritra.core.ui.ExtendingFloatingButton
import java.time.LocalDate

@AndroidEntryPoint(Fragment::class)
class LibraryFragment : Hilt_LibraryFragment(R.layout.fragment_home_library) {

    /**
     * Bound to the view, so it is valid only between view creation and destruction.
     */
    val binding: FragmentHomeLibraryBinding by viewBinding(FragmentHomeLibraryBinding::bind)
    val viewModel: LibraryViewModel by viewModels()

    lateinit var contentAdapter: LibraryAdapter

    private var userUpdatePending = false

    @Inject lateinit var utils: AppUtils

    @Inject lateinit var appSettings: TutorialPreferences

    @Inject lateinit var navGraphController: NavGraphController

    @Inject lateinit var analytics: AnalyticsTracker

    val router: Router
        get() = navGraphController

    /**
     * Sets a 400 ms shared-axis slide on X: enter uses the backward direction and exit the forward
     * one.
     */
    fun configureTransitions() {
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.X, false).apply { duration = 400L }
        exitTransition = MaterialSharedAxis(MaterialSharedAxis.X, true).apply { duration = 400L }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Forwards the "languageSelector" fragment result bundle to the view model.
        setFragmentResultListener("languageSelector") { _, bundle -> viewModel.chooseLanguage(bundle) }

        contentAdapter =
            LibraryAdapter(
                object : LibraryAdapter.Listener {
                    override fun onItemClicked(item: LibraryItem) = openCourse(item)

                    override fun onUpdateSettings(
                        index: Int,
                        collectionNum: Int,
                        setting: LibraryTab,
                        view: View,
                        toggle: Boolean,
                    ) = updateSettings(index, collectionNum, setting, view, toggle)

                    override fun onUpdateSection(position: Int) = viewModel.updateSections(position)

                    override fun onCancelDownload(courseId: Int) = viewModel.cancelDownload(courseId)

                    override fun onDownloadCourse(courseId: Int) = viewModel.downloadCourse(courseId)

                    override fun onLoadNextLibraryPage() = viewModel.nextLibraryPage()
                },
            )
        // Restores scroll position only after the adapter has items, so the restore waits for the
        // first submitList.
        contentAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

        with(binding) {
            applyWindowInsets(appBarLayout)
            val colorsScheme = intArrayOf(R.color.levelOne, R.color.levelFive, R.color.levelNine)
            refreshLayout.setColorSchemeResources(*colorsScheme)
            refreshLayout.setOnRefreshListener {
                // The spinner is dismissed immediately instead of waiting for the refresh to
                // finish.
                refreshLayout.isRefreshing = false
                viewModel.refresh()
            }
            languageMenu.setOnClickListener { viewModel.toggleLanguageDropdown(true) }
            languageDescription.setOnClickListener { openSettings() }
            languageArrow.setOnClickListener { openSettings() }
            extendedFloatingActionButton.setOnClickListener { saveCustomCourse() }
            if (!utils.canSwitchLanguage()) {
                // Hide the language description in the toolbar's expanded state
                val constraintSet = toolbar.getConstraintSet(R.id.expanded)
                constraintSet.getConstraint(R.id.languageDescription).propertySet.alpha = 0f
                constraintSet.getConstraint(R.id.languageDescription).propertySet.visibility = View.GONE
                constraintSet.clear(3, 3)
                constraintSet.clear(4, 4)
                // These no-op listeners must be set after the ones above so they replace them when
                // switching languages is not allowed.
                languageDescription.setOnClickListener { return@setOnClickListener }
                languageMenu.setOnClickListener { return@setOnClickListener }
                languageArrow.setOnClickListener { return@setOnClickListener }
            }
            searchIcon.setOnClickListener {
                navGraphController.openSearch()
            }
            menu.setOnClickListener {
                viewModel.toggleMenuDropdown(true)
            }
            languageDropdown.setOnClickListener {
                viewModel.toggleLanguageDropdown(false)
                navGraphController.navigate(LibraryFragmentDirections.actionLibraryToLanguageSelector())
            }
            yearInReview.setOnClickListener {
                viewModel.toggleMenuDropdown(false)
                navGraphController.navigate(LibraryFragmentDirections.actionLibraryToYearInReview(LocalDate.now().year))
            }
            importLesson.setOnClickListener {
                viewModel.toggleMenuDropdown(false)
                navGraphController.navigate(Destination.Import(""))
            }

            val layoutManager = LinearLayoutManager(binding.root.context)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = contentAdapter
            recyclerView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Check if we've scrolled past a threshold
                        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                        // Fires on every scroll callback while the final position is visible, so
                        // nextUploadPage can be requested repeatedly. With an empty adapter, both
                        // sides are -1 and the condition still holds.
                        if (lastVisibleItemPosition >= (contentAdapter.itemCount - 1)) {
                            viewModel.nextUploadPage()
                        }
                    }
                },
            )
            recyclerView.addOnScrollListener(
                ExtendingFloatingButton(extendedFloatingActionButton),
            )
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // All collectors below are cancelled on STOP and relaunched on each START of the view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { observeLessonCounters() }
                launch { observeMessageCount() }
                launch { observeCards() }
                launch { observeWords() }
                launch { observeLibraryUiState() }
                launch { observeLibraryContent() }
                launch { observeLanguageDropdown() }
                launch { observeMenuDropdown() }
                launch { observeSelectedLanguage() }
                launch { collectLanguage() }
            }
        }
        // Runs on the fragment's scope, outside repeatOnLifecycle. Profile updates keep reaching
        // the current adapter while the view is stopped.
        lifecycleScope.launch { observeProfile() }
    }

    override fun onPause() {
        super.onPause()
        analytics.pauseScreenTimer()
        analytics.setScreenActive(false)
        // Download-worker observation is paused here and restarted in onResume.
        viewModel.pauseObserveDownloadWorker()
        analytics.stopSession()
    }

    override fun onResume() {
        super.onResume()
        // Set when leaving for a course or settings. The user is refreshed once on the next
        // resume.
        if (userUpdatePending) {
            userUpdatePending = false
            viewModel.updateUser()
        }
        // Cleared after the first resume so later navigation does not replay the shared-axis
        // slide.
        exitTransition = null
        enterTransition = null

        viewModel.checkForMessageCount()
        viewModel.checkForUnusedWords()
        // Marks the screen active only after it has been resumed for one second.
        binding.root.postDelayed(
            {
                analytics.setScreenActive(true)
            },
            1000,
        )
        analytics.startScreenTracking({}, {})
        analytics.startSession()
        analytics.resumeScreenTimer()
        viewModel.observeDownloadWorker()
    }

    private suspend fun observeProfile() {
        viewModel.profile.collect { profile -> contentAdapter.profile = profile }
    }

    private suspend fun observeMessageCount() {
        viewModel.messageCount.collect { contentAdapter.notificationCount = it }
    }

    private suspend fun observeCards() {
        viewModel.cardCount.collect { appSettings.setCardCountFromServer(it.count) }
    }

    private suspend fun observeLessonCounters() {
        viewModel.lessonCounters.collect { lessonCounters ->
            contentAdapter.counters = lessonCounters
        }
    }

    private suspend fun observeSelectedLanguage() {
        viewModel.selectedLanguage.collect { selectedLanguage ->
            contentAdapter.selectedLanguage = selectedLanguage
        }
    }

    private suspend fun observeWords() {
        viewModel.newWords.collect { newWordCount ->
            contentAdapter.newWords = newWordCount.toInt()
        }
    }

    private suspend fun observeLibraryUiState() {
        viewModel.libraryUiState.collect {
            when (it) {
                is LibraryUiState.Success -> {}
                is LibraryUiState.Loading -> {
                    ifMainActivity { it.toggleLoader(true) }
                }
                is LibraryUiState.Empty -> {
                    ifMainActivity { it.toggleLoader(false) }
                }
                is LibraryUiState.Error -> {
                    requireContext().showMessageDialog(content = it.message)
                }
            }
        }
    }

    private suspend fun observeLanguageDropdown() {
        viewModel.languageDropdown.collect {
            with(binding) {
                if (it) {
                    languageDropdown.setVisible()
                } else {
                    languageDropdown.setGone()
                }
            }
        }
    }

    private suspend fun observeMenuDropdown() {
        viewModel.menuDropdown.collect {
            if (it) binding.menuDropdown.setVisible() else binding.menuDropdown.setGone()
        }
    }

    private suspend fun observeLibraryContent() {
        viewModel.libraryContent.collect {
            // The callback runs after the diff is committed. This way the loader hides, the layout
            // animation plays and the postponed transition starts only once the list is on screen.
            contentAdapter.submitList(it) {
                // A diff can land after the screen was left and its view destroyed.
                if (view == null) return@submitList
                ifMainActivity { it.toggleLoader(false) }
                binding.recyclerView.scheduleLayoutAnimation()
                startPostponedEnterTransition()
            }
        }
    }

    private fun openCourse(
        item: LibraryItem,
    ) {
        if (item.type == LibraryItemType.Content.value) {
            navGraphController.navigateToLesson(item.id)
        } else {
            // A courseId of -1 also starts creating a custom course, and the tap is still logged
            // and the item opened below.
            if (item.id == -1) saveCustomCourse()
            val labels = if (isItemNew(item, viewModel.lessonCounters.value[item.id]))
                "CourseTapTabNew"
            else
                "CourseTapTabCommunity"
            analytics.logEvent("CourseTap", bundleOf("label" to labels, "language" to viewModel.selectedLanguage.value?.code))
            // Set before navigating so the user is refreshed when this screen resumes.
            userUpdatePending = true
            navGraphController.navigateToCourse(item.id)
        }
    }

    private fun saveCustomCourse() {
        analytics.logEvent("LessonLibraryUpload", bundleOf("label" to "Tap"))
        // Navigates only when creation returns a real id; -1 means no course was made.
        viewModel.createCustomCourse { id -> if (id != -1) navGraphController.navigateToCourse(id) }
    }

    private fun updateSettings(
        index: Int,
        collectionNum: Int,
        setting: LibraryTab,
        view: View,
        toggle: Boolean,
    ) {
        viewModel.updateSettings(index, collectionNum, setting, view, toggle)
    }

    private fun openSettings() {
        userUpdatePending = true
        analytics.logEvent("LessonLibraryLanguageSettings", bundleOf("label" to "Tap"))
        navGraphController.navigateToSettingsFrom(from = Action.CONTENT_MENU)
    }

    companion object {
        @JvmStatic
        fun isItemNew(
            item: LibraryItem,
            counter: LibraryItemCounter?,
        ): Boolean {
            // An item is new only if it has a counter that is not taken and a positive price. For
            // example, a price of 0 or a null counter gives false.
            return counter != null && !counter.isTaken && item.price > 0
        }
    }
}
