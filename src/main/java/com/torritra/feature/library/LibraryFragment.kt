/*
 * Runs the home library screen, a RecyclerView filled by LibraryAdapter from LibraryViewModel's
 * flows, with a collapsing toolbar, language and menu dropdowns, pull to refresh and a button for
 * new custom courses. onViewCreated builds the adapter, routing each of its callbacks to a view
 * model call or a navigation, then starts one collector per flow to copy emitted values into
 * adapter fields, views or preferences. onResume and onPause start and stop the analytics session,
 * the screen timer and the download worker observation. Opening a course or the settings sets a
 * flag so the next resume reloads the user. The companion works out where the first-lesson tooltip
 * goes from on-screen bounds.
 */
package com.torritra.feature.library

import com.torritra.core.analytics.AnalyticsTracker
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.ui.ConfirmDialog
import com.google.android.material.transition.MaterialSharedAxis
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemCounter
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.LibraryShelf
import com.torritra.core.model.library.LibraryTab
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.feature.library.databinding.FragmentHomeLibraryBinding
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.applyWindowInsets
import com.torritra.core.ui.dpToPx
import com.torritra.core.ui.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import com.torritra.core.navigation.Destination
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.navigation.Router
import com.torritra.core.datastore.PreferenceStore as TutorialPreferences
import com.torritra.core.common.util.AppUtils
import com.torritra.core.ui.ExtendingFloatingButton
import com.torritra.core.ui.TooltipContent
import com.torritra.core.ui.TooltipData
import java.time.LocalDate
import refresh.RefreshHost

@AndroidEntryPoint(Fragment::class)
class LibraryFragment : Hilt_LibraryFragment(R.layout.fragment_home_library) {

    val binding: FragmentHomeLibraryBinding by viewBinding(FragmentHomeLibraryBinding::bind)
    val viewModel: LibraryViewModel by viewModels()

    /**
     * Created in onViewCreated before any collector is launched, so every observe function can
     * write to it; a new adapter is built for each new view.
     */
    lateinit var contentAdapter: LibraryAdapter

    /**
     * Set by openCourse for courses and by openSettings; onResume reads it once, clears it, and
     * reloads the user.
     */
    private var userUpdatePending = false

    /**
     * Posted one second after each resume and removed on pause, so only a screen that stays
     * resumed for a full second is reported as active.
     */
    private val markScreenActive = Runnable { analytics.setScreenActive(true) }

    /** Set when the search was opened with a query from here. */
    var searchRequested = false

    @Inject lateinit var utils: AppUtils

    @Inject lateinit var appSettings: TutorialPreferences

    @Inject lateinit var navGraphController: NavGraphController

    @Inject lateinit var analytics: AnalyticsTracker

    /**
     * Exposes the injected NavGraphController through the Router type; navController() returns the
     * same object.
     */
    val router: Router
        get() = navGraphController

    fun navController(): Router = router

    /**
     * Both transitions slide on the X axis for 400 ms, with forward false on enter and true on
     * exit; onResume clears them, so they apply only until the fragment first resumes.
     */
    fun configureTransitions() {
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.X, false).apply { duration = 400L }
        exitTransition = MaterialSharedAxis(MaterialSharedAxis.X, true).apply { duration = 400L }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bundle from the language selector opened by languageDropdown goes unchanged to the
        // view model.
        setFragmentResultListener("languageSelector") { _, bundle -> viewModel.chooseLanguage(bundle) }

        contentAdapter =
            LibraryAdapter(
                object : LibraryAdapter.Listener {
                    // Each adapter callback either forwards its arguments to the view model or
                    // goes through one of the private helpers below.
                    override fun onItemClicked(item: LibraryItem) = openCourse(item)

                    override fun onUpdateSettings(
                        index: Int,
                        collectionNum: Int,
                        setting: LibraryTab,
                        view: View,
                        toggle: Boolean,
                    ) = updateSettings(index, collectionNum, setting, view, toggle)

                    override fun onUpdateSection(position: Int) = viewModel.updateSections(position)

                    override fun onOpenAll(
                        titleId: Int,
                        date: String,
                        courses: List<LibraryItem>,
                        demo: Boolean,
                        lid: String,
                        sid: String,
                    ) = openAll(titleId, date, courses, demo, lid, sid)

                    override fun onCancelDownload(courseId: Int) = viewModel.cancelDownload(courseId)

                    override fun onDownloadCourse(courseId: Int) = viewModel.downloadCourse(courseId)

                    override fun onLoadNextLibraryPage() = viewModel.nextLibraryPage()

                    override fun onItemAction(item: LibraryItem, action: LibraryAdapter.ItemAction) = itemAction(item, action)

                    override fun onPinShelf(shelf: LibraryShelf) = viewModel.changePinnedStatus(shelf)

                    override fun onClosePromo() = viewModel.closePromo()
                },
            )
        // The RecyclerView waits to restore its saved scroll position until the adapter holds
        // items, so the position survives the first, empty list.
        contentAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

        with(binding) {
            applyWindowInsets(appBarLayout)
            // The pull-to-refresh spinner cycles through these three colour resources.
            val colorsScheme = intArrayOf(R.color.levelOne, R.color.levelFive, R.color.levelNine)
            refreshLayout.setColorSchemeResources(*colorsScheme)
            refreshLayout.setOnRefreshListener {
                // The spinner is dismissed at once instead of waiting for the reload; progress is
                // shown through the library UI state instead.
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
                // With both vertical constraints cleared as well as the view gone, the description
                // holds no space in the expanded layout.
                constraintSet.clear(R.id.languageDescription, ConstraintSet.TOP)
                constraintSet.clear(R.id.languageDescription, ConstraintSet.BOTTOM)
                // These empty listeners replace the ones set above, so taps on the language views
                // do nothing when the language can't be switched.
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
            // The menu's tab button brings the list back to its top.
            tabButton.setOnClickListener {
                viewModel.toggleMenuDropdown(false)
                recyclerView.scrollToPosition(0)
            }
            languageDropdown.setOnClickListener {
                viewModel.toggleLanguageDropdown(false)
                navGraphController.navigate(LibraryFragmentDirections.actionLibraryToLanguageSelector())
            }
            yearInReview.setOnClickListener {
                viewModel.toggleMenuDropdown(false)
                // The year passed to the review screen comes from the device clock at the moment
                // of the tap.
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
                        // Loads the next page whenever the last visible row is the last adapter
                        // row: with 20 items, position 19 visible triggers it. It fires on every
                        // scroll event while the end is in view, so repeated requests are left to
                        // the view model.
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
            // Every collector below runs in its own child coroutine from STARTED until the view
            // stops, and all of them start again when it returns to STARTED.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { observeLessonCounters() }
                launch { observeMessageCount() }
                launch { observeCards() }
                launch { observeLessonProgress() }
                launch { observeAudioFlash() }
                launch { observeRemoteConfig() }
                launch { observeTotalStudied() }
                launch { observeWords() }
                launch { observeDelayedActions() }
                launch { observeLibraryUiState() }
                launch { observeLibraryContent() }
                launch { observeLanguageDropdown() }
                launch { observeMenuDropdown() }
                launch { observeSelectedLanguage() }
                launch { collectLanguage() }
                launch { collectNavigation() }
                launch { collectNavigationSheet() }
                launch { collectSearchQuery() }
                launch { collectTabSelection() }
                launch { observeShelfRows() }
                launch { observeItemNavigation() }
                launch { observeTooltip() }
            }
        }
        // Runs on the view's scope, outside repeatOnLifecycle. Profile updates keep reaching
        // the current adapter while the view is stopped.
        viewLifecycleOwner.lifecycleScope.launch { observeProfile() }
    }

    override fun onPause() {
        super.onPause()
        analytics.pauseScreenTimer()
        // The pending callback is removed before the flag is cleared; otherwise a callback still
        // queued could mark the screen active after the pause.
        binding.root.removeCallbacks(markScreenActive)
        analytics.setScreenActive(false)
        viewModel.pauseObserveDownloadWorker()
        analytics.stopSession()
    }

    override fun onResume() {
        super.onResume()
        if (userUpdatePending) {
            userUpdatePending = false
            viewModel.updateUser()
            // Back from a course or the settings: what they changed shows a second later.
            viewLifecycleOwner.lifecycleScope.launch { postViewRefresh(refreshHost) }
        }
        // Transitions set by configureTransitions are cleared here, so later navigations from this
        // screen run without the shared-axis animation.
        exitTransition = null
        enterTransition = null

        viewModel.checkForMessageCount()
        viewModel.updateNotifications()
        viewModel.getNotices()
        viewModel.checkForUnusedWords()
        viewModel.timezoneCheck()
        viewModel.profileMessages()
        binding.root.postDelayed(
            markScreenActive,
            1000,
        )
        // The study time tracking is passed as the first callback; the second is an empty lambda.
        analytics.startScreenTracking({ viewModel.trackStudyTime() }, {})
        analytics.startSession()
        viewModel.fetchRemoteConfig(analytics.userProperties())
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
        // Only the count field of each emission is kept, written into the preference store.
        viewModel.cardCount.collect { appSettings.setCardCountFromServer(it.count) }
    }

    private suspend fun observeLessonCounters() {
        viewModel.lessonCounters.collect { lessonCounters ->
            contentAdapter.counters = lessonCounters
        }
    }

    private suspend fun observeLessonProgress() {
        // This flow has a second collector in observeAudioFlash; this one hands the inProgress
        // part of each emission back to the view model.
        viewModel.inProgressCourses.collect { updateInProgressCourses(it) }
    }

    private suspend fun observeAudioFlash() {
        viewModel.inProgressCourses.collect {
            // Only the resume widget row is rebound on each emission, and only when that row is in
            // the list.
            contentAdapter.currentList
                .indexOfFirst { it is LibraryAdapter.Item.ResumePlayingWidget }
                .takeIf { it != RecyclerView.NO_POSITION }
                ?.let { resumePos ->
                    contentAdapter.notifyItemChanged(resumePos)
                }
        }
    }

    private suspend fun observeTotalStudied() {
        viewModel.lingqsKnownByDay.collect { lingqsByDay ->
            if (lingqsByDay.isEmpty() || lingqsByDay.all { it.data == emptyList<LingQsKnownByDay>() }) {
                contentAdapter.totalStudied = null
            } else {
                // Sums the last entry of each series and keeps the first one's date: last entries
                // (known 3, new 2) and (known 5, new 1) give known 8, new 3.
                val lingqs =
                    lingqsByDay
                        .mapNotNull { it.data.lastOrNull() }
                        .reduce { knownAccumulator, knownCurrent ->
                            LingQsKnownByDay(
                                date = knownAccumulator.date,
                                knownCount = knownAccumulator.knownCount + knownCurrent.knownCount,
                                newCount = knownAccumulator.newCount + knownCurrent.newCount,
                            )
                        }
                contentAdapter.totalStudied = lingqs
            }
        }
    }

    private suspend fun observeSelectedLanguage() {
        viewModel.selectedLanguage.collect { selectedLanguage ->
            contentAdapter.selectedLanguage = selectedLanguage
        }
    }

    private suspend fun observeWords() {
        viewModel.newWords.collect { newWordCount ->
            contentAdapter.newWords = newWordCount
        }
    }

    private suspend fun observeDelayedActions() {
        viewModel.delayedActions.collect { _ ->
            hideContent()
            // A mini activity is locked to portrait and shown a note instead of opening the
            // player.
            if (requireActivity().isActivityMini) {
                requireActivity().requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                requireContext().showNoteDialog(
                    content = getString(com.torritra.core.ui.R.string.premium_features_portrait),
                )
            } else {
                navGraphController.navigateToPlayer(Action.Shelf)
            }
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

    private suspend fun observeRemoteConfig() {
        viewModel.libraryRemoteConfig.collect { config ->
            appSettings.setFetchRemoteConfig(config)
            // The empty result only signals, to whoever listens for that key, that a new config
            // has been stored.
            this@LibraryFragment.setFragmentResult("remoteConfig", Bundle())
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
            // Each boolean shows or hides the menu dropdown, as observeLanguageDropdown does for
            // the language one.
            if (it) binding.menuDropdown.setVisible() else binding.menuDropdown.setGone()
        }
    }

    private suspend fun observeLibraryContent() {
        viewModel.libraryContent.collect {
            contentAdapter.submitList(it) {
                // A diff can land after the screen was left and its view destroyed.
                if (view == null) return@submitList
                ifMainActivity { it.toggleLoader(false) }
                // The layout animation and the postponed enter transition both run only after the
                // new list is diffed and applied.
                binding.recyclerView.scheduleLayoutAnimation()
                startPostponedEnterTransition()
            }
        }
    }

    /**
     * The rows of the shelves follow the downloads and the blacklists; an item chosen through the
     * view model opens once any purchase is settled.
     */
    private suspend fun observeShelfRows(): Unit = coroutineScope {
        launch { viewModel.downloadingCourses.collect { contentAdapter.downloading = it.keys } }
        launch { viewModel.downloadedCourses.collect { contentAdapter.downloaded = it } }
        launch { viewModel.blacklistedCourses.collect { contentAdapter.blacklistedCourses = it } }
        // The last flow is collected in the scope itself, so the function suspends until all four
        // collections end, and is cancelled with them when the view stops.
        viewModel.blacklistedSources.collect { contentAdapter.blacklistedSources = it }
    }

    private suspend fun observeItemNavigation(): Unit = coroutineScope {
        launch {
            viewModel.itemNavigation.collect { selection ->
                selection?.item()?.let {
                    // Clearing the value before opening means a collector started again after the
                    // view returns to STARTED does not open the same item a second time.
                    viewModel.itemNavigation.value = null
                    openCourse(it)
                }
            }
        }
        launch {
            viewModel.buyLessonPrompt.collect { selection ->
                val lesson = selection?.item() ?: return@collect
                viewModel.buyLessonPrompt.value = null
                // The confirm dialog shows the lesson price next to the coins currently in the
                // profile; the lesson opens only from buyLesson's success callback.
                ConfirmDialog(requireContext(), getString(R.string.library_buy_lesson, lesson.price, viewModel.profile.value.coins)) {
                    viewModel.buyLesson(lesson.id, lesson.price) { openCourse(lesson) }
                }.show()
            }
        }
        launch {
            // The triple is read as price, coins and lesson id; after a purchase the lesson opens
            // by id rather than through openCourse.
            viewModel.showBuyPremiumLessonFlow.collect { (price, coins, lessonId) ->
                ConfirmDialog(requireContext(), getString(R.string.library_buy_lesson, price, coins)) {
                    viewModel.buyLesson(lessonId, price) { navGraphController.navigateToLesson(lessonId) }
                }.show()
            }
        }
        // This flow only shows a message with the price and the user's coins, with no purchase.
        viewModel.buyPremiumLessonFlow.collect { (price, coins) ->
            requireContext().showMessageDialog(getString(R.string.library_coins_short, price, coins))
        }
    }

    /** The first lesson's tooltip, once the first shelf with items is in the list. */
    private suspend fun observeTooltip() {
        viewModel.tooltip.collect { (position, step, backgroundTrigger) ->
            if (step != null && !viewModel.isTooltipShown(step)) {
                // Posting to the RecyclerView waits for the next layout pass, so the view holders
                // searched by showTooltip exist; the view check covers a view destroyed meanwhile.
                binding.recyclerView.post { if (view != null) showTooltip(this, step, position, backgroundTrigger) }
            }
        }
    }

    /**
     * Passed to postViewRefresh in onResume; its view is the binding root and a refresh reloads
     * through the view model.
     */
    private val refreshHost = object : RefreshHost {
        override val view: View get() = binding.root

        override fun refresh() = viewModel.refresh()
    }

    private fun hideContent() {
        with(binding) {
            toolbar.setGone()
            extendedFloatingActionButton.setInvisible()
        }
    }

    private fun itemAction(item: LibraryItem, action: LibraryAdapter.ItemAction) {
        // Only items of the Collection type count as courses; every other type is handled as a
        // lesson here.
        val isCourse = item.type == LibraryItemType.Collection.value
        when (action) {
            // Like and Hide pick a course or lesson call by type; Save and Unhide use one call for
            // both.
            LibraryAdapter.ItemAction.Like -> if (isCourse) viewModel.likeCourse(item) else viewModel.likeLesson(item)
            LibraryAdapter.ItemAction.Save -> viewModel.saveLesson(item)
            LibraryAdapter.ItemAction.Hide -> if (isCourse) viewModel.blacklistCourse(item) else viewModel.blacklistSource(item)
            LibraryAdapter.ItemAction.Unhide -> viewModel.removeFromBlacklist(item)
        }
    }

    private fun openCourse(
        item: LibraryItem,
    ) {
        // The model's items are lessons (content) and courses (collections).
        if (item.type == LibraryItemType.Content.value) {
            // Items of neither the Content nor the Collection type open nothing.
            navGraphController.navigateToLesson(item.id)
        } else if (item.type == LibraryItemType.Collection.value) {
            // A courseId of -1 starts creating a custom course instead of opening the item.
            if (item.id == -1) {
                saveCustomCourse()
                return
            }
            // The label depends on isItemNew, with the item's counter looked up by id; with no
            // counter the item counts as not new.
            val labels = if (isItemNew(item, viewModel.lessonCounters.value[item.id]))
                "CourseTapTabNew"
            else
                "CourseTapTabCommunity"
            analytics.logEvent(
                AnalyticItemEvent.ContentSelectTap
                    .ActionHead(
                        "CourseTap",
                        labels,
                        courseAnalytics = CourseCommonAnalytics(item, viewModel.selectedLanguage.value?.code)
                    )
            )
            // The flag is set before navigating so the resume after coming back reloads the user.
            userUpdatePending = true
            navGraphController.navigateToCourse(item.id)
        }
    }

    private fun saveCustomCourse() {
        analytics.logEvent(
            AnalyticItemEvent.ContentSelectTap.ActionHead("LessonLibraryUpload", "Tap")
        )
        // The custom course opens only when the returned id isn't -1.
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

    private fun updateInProgressCourses(libraryMeta: CoursesMeta) {
        // Only the inProgress part of the metadata reaches the view model.
        viewModel.updateInProgress(libraryMeta.inProgress)
    }

    private fun openSettings() {
        userUpdatePending = true
        analytics.logEvent(
            AnalyticItemEvent.ContentSelectTap.ActionHead("LessonLibraryLanguageSettings", "Tap")
        )
        navGraphController.navigateToSettingsFrom(from = Action.CONTENT_MENU)
    }

    private fun openAll(
        titleId: Int,
        date: String,
        courses: List<LibraryItem>,
        demo: Boolean,
        lid: String,
        sid: String,
    ) {
        viewModel.openAll(titleId, date, courses, demo, lid, sid)
    }

    companion object {
        @JvmStatic
        internal fun showTooltip(
            fragment: LibraryFragment,
            tooltipStep: TooltipStep,
            nextIndex: Int,
            backgroundTrigger: Boolean,
        ) {
            // The tooltip is placed only when the first shelf row is the position the view model
            // asked for; otherwise nothing happens.
            val shelfIndex = fragment.contentAdapter.currentList
                .indexOfFirst { it is LibraryAdapter.Item.ShelfItems }
            if (shelfIndex != -1 && shelfIndex == nextIndex) {
                // The cast is nullable because the holder is null when that row isn't laid out,
                // and then no tooltip is shown.
                val shelf =
                    fragment.binding.recyclerView
                        .findViewHolderForAdapterPosition(shelfIndex) as LibraryAdapter.ContentViewHolder.ShelfViewHolder?
                shelf?.let {
                    val itemsAdapter = it.itemsAdapter
                    // The index of the first lesson in the shelf's inner list selects the view
                    // holder; the same lesson is also kept as course for the tap callback.
                    val lessonIndex =
                        itemsAdapter.currentList.indexOfFirst {
                            it is LibraryItemsAdapter.AdapterItem.Lesson
                        }
                    val course =
                        itemsAdapter.currentList
                            .firstOrNull {
                                it is LibraryItemsAdapter.AdapterItem.Lesson
                            } as LibraryItemsAdapter.AdapterItem.Lesson?
                    val lessonViewHolder =
                        it.binding.recyclerView
                            .findViewHolderForAdapterPosition(lessonIndex) as LibraryItemsAdapter.ItemViewHolder.LessonViewHolder?
                    lessonViewHolder?.let { vh ->
                        val offsetViewBounds = Rect()
                        vh.itemView.getGlobalVisibleRect(offsetViewBounds)
                        // The target bounds are widened by 5 dp above and below the lesson card.
                        offsetViewBounds.top -= dpToPx(fragment.requireContext(), 5).toInt()
                        offsetViewBounds.bottom += dpToPx(fragment.requireContext(), 5).toInt()

                        // First, get the dimensions of the device window
                        val displayMetrics = DisplayMetrics()
                        fragment.requireActivity().windowManager.defaultDisplay
                            .getMetrics(displayMetrics)
                        val deviceHeight = displayMetrics.heightPixels
                        val tooltipPosition = Rect()
                        // A target whose bottom lies below two thirds of the screen gets the
                        // tooltip above it: on an 1800 px tall screen the threshold is 1200, so a
                        // bottom of 1300 sets the tooltip bottom 20 dp above the target top.
                        if (offsetViewBounds.bottom > deviceHeight / 1.5) {
                            tooltipPosition.bottom =
                                offsetViewBounds.top - dpToPx(fragment.requireContext(), 20).toInt()
                        } else {
                            // Otherwise the tooltip starts 5 dp below the target, and its left
                            // edge is the target's horizontal centre minus 10 dp: a target from
                            // 100 to 500 px gives 300 px minus 10 dp.
                            tooltipPosition.top =
                                offsetViewBounds.bottom + dpToPx(fragment.requireContext(), 5).toInt()
                            tooltipPosition.left =
                                offsetViewBounds.left + ((offsetViewBounds.right - offsetViewBounds.left) / 2) -
                                dpToPx(fragment.requireContext(), 10).toInt()
                        }
                        val tooltipData =
                            if (backgroundTrigger) {
                                TooltipData(
                                    state = tooltipStep,
                                    text =
                                        TooltipContent(
                                            text = fragment.getString(R.string.tooltip_audio_timer),
                                            words = emptyList(),
                                        ),
                                )
                            } else {
                                TooltipData(
                                    state = tooltipStep,
                                    text =
                                        buildTooltipContent(
                                            step = tooltipStep,
                                            context = fragment.requireContext(),
                                            lid = fragment.viewModel.userSession.currentLanguageCode,
                                        ),
                                )
                            }
                        // finish and backgroundTrigger are always passed as true here, whatever
                        // backgroundTrigger this call got; tapping the target asks for the shelf
                        // tooltip detail of the first lesson.
                        fragment.viewModel.showTooltip(
                            tooltipData = tooltipData,
                            viewBoundsOfTarget = offsetViewBounds,
                            viewBoundsOfVisuals = tooltipPosition,
                            finish = true,
                            backgroundTrigger = true,
                            onTargetClick = {
                                fragment.viewModel.showShelfTooltipDetail(course)
                            },
                        )
                    }
                }
            }
        }

        @JvmStatic
        fun isItemNew(
            item: LibraryItem,
            counter: LibraryItemCounter?,
        ): Boolean {
            // An item is new only with a counter that isn't taken and a price above zero: price 10
            // with an untaken counter is new, price 0 is not.
            return counter != null && !counter.isTaken && item.price > 0
        }
    }
}
