package com.torritra.feature.reader

import android.os.Bundle
import android.view.View
import androidx.core.content.edit
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.model.notification.InAppNotificationType
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.Lifecycle
import completion.LessonCompletionState
import com.google.android.material.snackbar.Snackbar
import com.torritra.core.token.TokenFragmentArgs
import com.torritra.core.token.TokenPopupData
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.viewBinding
import com.torritra.feature.reader.databinding.FragmentReaderBinding
import com.torritra.core.navigation.NavGraphController
import com.torritra.feature.reader.settings.LessonReviewMenuFragment
import com.torritra.feature.reader.tutorial.LessonFirstTorriTraCongratsFragment
import com.torritra.core.ui.UpgradePopupManager
import com.torritra.feature.reader.rating.RatingFragmentArgs
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.analytics.AnalyticsTracker
import javax.inject.Inject
import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/** The reader: a lesson's pages, one sentence each, with the reading progress above them. */
@AndroidEntryPoint(BaseFragment::class)
class ReaderFragment : Hilt_ReaderFragment(R.layout.fragment_reader) {
    val binding by viewBinding(FragmentReaderBinding::bind)
    internal val viewModel: ReaderViewModel by viewModels()
    val pageChangeListener = PageChangeListener(this)
    lateinit var readerPagerAdapter: ReaderPagerAdapter

    @Inject
    lateinit var appPreferences: PreferenceStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Counted once a lesson is opened: no milestone shows on the first
        if (savedInstanceState == null) appPreferences.sharedPreferences.edit {
            putInt("lessonsOpened", appPreferences.sharedPreferences.getInt("lessonsOpened", 0) + 1)
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        readerPagerAdapter = ReaderPagerAdapter(this)
        binding.pager.adapter = readerPagerAdapter
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.lessonState.collectLatest { binding.title.text = it?.title }
        }
        viewLifecycleOwner.lifecycleScope.launch { observeTokenPopups() }
        viewLifecycleOwner.lifecycleScope.launch { observeTokenEdits() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.upgradeRequests.collectLatest {
                findNavController().navigate(R.id.upgradeGoPremiumFragment, bundleOf("reason" to it))
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.errorMessages.collectLatest { Snackbar.make(binding.root, it, Snackbar.LENGTH_LONG).show() }
        }
        joinPages()
        joinReviewMenu()
        joinPlayer()
        joinLessonMenu()
        joinTutorials()
        joinNotifications()
        joinLoading()
        joinPrompts()
        joinNavigation()
        // Lesson complete: the last page's button completes the lesson (CompleteLesson): its
        // remaining new words follow, or the complete screen when none is left
        binding.completeLessonButton.setOnClickListener { viewModel.completeLesson() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.completionState.collectLatest { state ->
                val lessonId = ReaderFragmentArgs.fromBundle(requireArguments()).lessonId
                if (state == LessonCompletionState.WithBlueWords) {
                    findNavController().navigate(R.id.lessonCompleteDealBlueFragment, bundleOf("lessonId" to lessonId))
                } else {
                    findNavController().navigate(R.id.lessonCompleteFragment, bundleOf("lessonId" to lessonId))
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            combine(viewModel.currentPage, viewModel.pages) { page, pages -> pages.isNotEmpty() && page == pages.lastIndex }
                .collectLatest { binding.completeLessonButton.isVisible = it }
        }
    }

    @Inject
    lateinit var navGraphController: NavGraphController

    /** Review menu: the button opens the lesson's review menu below the pages; its practices open the review. */
    private fun joinReviewMenu() {
        binding.reviewMenuButton.setOnClickListener { viewModel.openReviewMenu() }
        viewLifecycleOwner.lifecycleScope.launch { observeReviewMenu() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.reviewMenuClosed.collectLatest {
                childFragmentManager.findFragmentByTag(LessonReviewMenuFragment::class.java.name)?.let {
                    childFragmentManager.beginTransaction().remove(it).commit()
                }
            }
        }
    }

    @Inject
    lateinit var analytics: AnalyticsTracker

    /** The player: the audio that the player's actions move. */
    internal val audioController get() = viewModel.playerManager

    // Lesson menu: the menu button shows or hides the menu; its items open the reader
    // settings and the rating.
    val viewLessonMenuBinding get() = binding.lessonMenu

    private fun joinLessonMenu() {
        binding.menuButton.setOnClickListener { viewModel.toggleLessonMenu() }
        viewLifecycleOwner.lifecycleScope.launch { observeLessonMenuVisibility() }
        viewLifecycleOwner.lifecycleScope.launch { with(LessonMenuVisibilityCollector(this@ReaderFragment)) { invoke() } }
        viewLifecycleOwner.lifecycleScope.launch { observeAutoHide() }
        viewLessonMenuBinding.moveBlueWordsItem.setOnClickListener { viewModel.menuDelegate.showMoveBlueWordsDialog() }
        viewLifecycleOwner.lifecycleScope.launch { with(LessonMenuSwitchCollector(this@ReaderFragment)) { invoke() } }
        viewLessonMenuBinding.readerSettingsItem.setOnClickListener {
            viewModel.lessonMenuVisible.value = false
            findNavController().navigate(R.id.readerSettingsFragment)
        }
        viewLessonMenuBinding.rateItem.setOnClickListener {
            viewModel.lessonMenuVisible.value = false
            findNavController().navigate(R.id.ratingFragment, RatingFragmentArgs(true).toBundle())
        }
        // Edit notes: the page shown is selected, and the lesson's sentences open for editing (ObserveSelection)
        viewLessonMenuBinding.editNotesItem.setOnClickListener {
            viewModel.lessonMenuVisible.value = false
            viewModel.selectedIndex.tryEmit(viewModel.currentPage.value)
        }
        viewLifecycleOwner.lifecycleScope.launch { observeSelection() }
        viewLifecycleOwner.lifecycleScope.launch { observeSettingsState() }
    }

    /** The screen the reader shows on: a phone's, or a wider one's with the panels docked. */
    internal val deviceConfig get() = this
    fun isMobile() = !FragmentHelper.isWideLayout(this)

    /** A touch on a page closes the lesson menu (ObserveAutoHide). */
    fun hideMenu() {
        viewModel.lessonMenuVisible.value = false
    }

    @Inject
    lateinit var upgradePopupManager: UpgradePopupManager

    /**
     * Tutorials: the congratulation on the first card, the move-known tutorial on the
     * first page turned from new words, and the upgrade that the tutorial asks for.
     */
    private fun joinTutorials() {
        viewLifecycleOwner.lifecycleScope.launch { observeMoveKnownWords() }
        viewLifecycleOwner.lifecycleScope.launch { collectWordsRequests(this@ReaderFragment) }
        viewLifecycleOwner.lifecycleScope.launch { observeTooltips() }
        viewLifecycleOwner.lifecycleScope.launch { observeTooltipPopups() }
        viewLifecycleOwner.lifecycleScope.launch { observeTooltipSteps() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.firstTorriTraEvent.collectLatest {
                viewModel.firstTorriTraEvent.resetReplayCache()
                val tag = LessonFirstTorriTraCongratsFragment::class.java.name
                if (childFragmentManager.findFragmentByTag(tag) == null) LessonFirstTorriTraCongratsFragment().show(childFragmentManager, tag)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.moveKnownCompleted.collectLatest {
                findNavController().navigate(R.id.lessonCompleteFragment, bundleOf("lessonId" to viewModel.lessonId))
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            upgradePopupManager.upgradePopups().collectLatest { viewModel.showUpgrade(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch { showLingQsOffer(this@ReaderFragment) }
    }

    /** Milestones passed while reading, and the app's other notices, show over the pages; a milestone is met once closed. */
    private fun joinNotifications() {
        viewLifecycleOwner.lifecycleScope.launch { collectMilestoneEvents(this@ReaderFragment) }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.notificationDelegate.notifications().collect { notification ->
                val milestone = notification.milestone
                val text = when (notification.type) {
                    InAppNotificationType.Milestone -> getString(R.string.milestone_reached, milestone?.goal ?: 0, milestone?.stat.orEmpty().replace('_', ' '))
                    InAppNotificationType.DailyGoal -> getString(R.string.daily_goal_met, milestone?.goal ?: 0)
                    InAppNotificationType.DailyGoalDouble -> getString(R.string.daily_goal_double_met, milestone?.goal ?: 0)
                    else -> notification.message.orEmpty()
                }
                Snackbar.make(binding.root, text, Snackbar.LENGTH_LONG).addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(snackbar: Snackbar?, event: Int) {
                        milestone?.let { viewModel.meetMilestone(it.slug) }
                    }
                }).apply {
                    // A profile's message opens the notifications (MessageCollector)
                    if (notification.type == InAppNotificationType.ProfileMessage) setAction(R.string.reader_open_messages) { viewModel.openScreenEvents.tryEmit(Unit) }
                }.show()
            }
        }
    }

    /**
     * The pages as they come, each time the reader shows (repeatCollectPages), each page selected (observeReaderEvents), the paging
     * switch (collectDealWithWords), the tap-to-page switch, and, each time the reader shows again, the lesson read on
     * another device and its sentences (repeatOnViewLifecycle).
     */
    private fun joinPages() {
        viewLifecycleOwner.lifecycleScope.launch { repeatCollectPages(Lifecycle.State.STARTED, this@ReaderFragment) }
        viewLifecycleOwner.lifecycleScope.launch { observeReaderEvents(this) }
        // The bar settles on each page selected (ProgressUpdater)
        viewLifecycleOwner.lifecycleScope.launch { viewModel.selectedPage.collect { ProgressUpdater(this@ReaderFragment)(it) } }
        viewLifecycleOwner.lifecycleScope.launch { collectDealWithWords(this@ReaderFragment) }
        viewLifecycleOwner.lifecycleScope.launch { repeatOnViewLifecycle(this@ReaderFragment, Lifecycle.State.STARTED, this@ReaderFragment) }
        // The settings' tap-to-page switch (handleTapToPage): a tap near a page's edge turns it
        viewLifecycleOwner.lifecycleScope.launch { viewModel.tapToPage.collect { handleTapToPage(this@ReaderFragment, it) } }
    }

    /**
     * Where the view model sends the reader (ReaderNavigationCollector), the dialog that makes a
     * lesson's audio (observeGenerateLesson), the step of a lesson still being made on the server,
     * the vocabulary beside the pages, the next lesson in place of this one, and a server's message.
     */
    private fun joinNavigation() {
        viewLifecycleOwner.lifecycleScope.launch { ReaderNavigationCollector(this@ReaderFragment)(this) }
        viewLifecycleOwner.lifecycleScope.launch { observeGenerateLesson() }
        viewLifecycleOwner.lifecycleScope.launch { observeVocabularyPanel() }
        viewLifecycleOwner.lifecycleScope.launch { with(PositionCollector(this@ReaderFragment)) { invoke() } }
        viewLifecycleOwner.lifecycleScope.launch { with(TextDialogCollector(this@ReaderFragment)) { invoke() } }
        viewLifecycleOwner.lifecycleScope.launch { with(MessageCollector(this@ReaderFragment)) { invoke() } }
        viewLifecycleOwner.lifecycleScope.launch {
            for (status in viewModel.processingStatusChannel) showLessonProcessingStatus(status)
        }
    }

    internal val navigator get() = navGraphController
    internal val navigationHandler by lazy { ReaderNavigationHandler(this) }
    internal val argsLazy = lazy { ReaderFragmentArgs.fromBundle(requireArguments()) }

    /** The lesson can't be read while the server makes it: the reader closes. */
    fun onProcessingDialogConfirmed() = closeReader()

    fun closeReader() {
        findNavController().popBackStack()
    }

    fun readerViewModel() = viewModel
    fun appPreferences() = appPreferences
    fun binding() = binding
    private val uiEventHandler = ReaderUiEventHandler()
    fun eventHandler() = uiEventHandler

    /** The lesson's loading shows while it is fetched; the page number, and the pages that the view model moves to. */
    private fun joinLoading() {
        viewLifecycleOwner.lifecycleScope.launch { observeLoading(this@ReaderFragment) }
        viewLifecycleOwner.lifecycleScope.launch { observeStatus(this@ReaderFragment) }
        viewLifecycleOwner.lifecycleScope.launch { observeStatus() }
        viewLifecycleOwner.lifecycleScope.launch { observeIsLoading(this@ReaderFragment) }
        viewLifecycleOwner.lifecycleScope.launch { observeLoadingEvents(this@ReaderFragment) }
        viewLifecycleOwner.lifecycleScope.launch { observePageNumber() }
        viewLifecycleOwner.lifecycleScope.launch { collectPageIndexes(this@ReaderFragment) }
    }

    /** Dialogs that the view model asks for: the page read on another device, a translation's state, and the lesson's simplified version. */
    private fun joinPrompts() {
        viewLifecycleOwner.lifecycleScope.launch { observeLessonDifference(this@ReaderFragment) }
        viewLifecycleOwner.lifecycleScope.launch { observeTranslationPromptEvents(this@ReaderFragment) }
        viewLifecycleOwner.lifecycleScope.launch { observeSimplifiedAiPopup(this@ReaderFragment) }
    }

    fun setLoadingVisible(show: Boolean) = showLoading(show)

    /** The lesson's status (ObserveStatus): its loading shows while it loads. */
    fun statusCollector(fragment: ReaderFragment): suspend (DataResource.Status) -> Unit = {
        fragment.showLoading(it == DataResource.Status.LOADING)
    }

    fun showLoading(show: Boolean) {
        binding.loadingView.isVisible = show
    }

    /** Opens the word popup over the lesson. */
    fun showTokenPopup(data: TokenPopupData) {
        viewModel.tokenPopupShown.value = true
        findNavController().navigate(R.id.tokenFragment, TokenFragmentArgs(data, viewModel.lessonId, false).toBundle())
    }
}

// The views that the reader's tooltips point at (ObserveTooltipSteps), under the names that they use:
// the reader, its pages and their text, the player, and the menu that opens the language rows
internal val FragmentReaderBinding.lessonReader: View get() = root
internal val FragmentReaderBinding.pagesLayout: View get() = pager
internal val FragmentReaderBinding.tokensLayout: View get() = pager
internal val FragmentReaderBinding.playerLayout: View get() = playerView
internal val FragmentReaderBinding.languagesRow: View get() = menuButton
// The player's controls (observeHideControls), and its speed as the secondary one (observeSecondaryControls)
internal val FragmentReaderBinding.playerControls: View get() = playerView
internal val FragmentReaderBinding.secondaryControls: View get() = playerView.binding.btnSpeed
