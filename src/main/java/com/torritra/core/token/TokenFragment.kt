/*
 * This fragment shows a word's popup card over a lesson, a vocabulary list or a review, and ties
 * its lists, status controls, notes field and tags dialog to a TokenViewModel. onViewCreated picks
 * transitions and the collapsed or expanded state from the caller's controller type and the
 * layout. It then wires adapters and listeners onto the binding, builds the tags dialog once,
 * starts loading the token, and ends with bindCard. bindCard attaches the flow collectors that
 * keep the views in step with the view model while the view is started. The dialog and its binding
 * live in fields that onDestroyView clears. Tooltips from the view model are shown one at a time,
 * because each show suspends until its popup is dismissed.
 */
package com.torritra.core.token

import com.torritra.core.analytics.AnalyticsTracker as Analytics
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.doOnDetach
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torritra.core.model.token.TokenControllerType
import com.torritra.core.player.AudioPlayer
import com.torritra.feature.token.R
import com.torritra.feature.token.databinding.FragmentTokenBinding
import dagger.hilt.android.AndroidEntryPoint
import androidx.transition.Fade
import com.torritra.core.ui.FragmentHelper
import com.torritra.feature.token.databinding.DialogTagsBinding
import com.torritra.core.ui.ViewUtils.hide
import com.torritra.core.ui.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.buffer
import com.torritra.core.data.repository.LessonRepository
import com.torritra.core.datastore.PreferenceStore as AppSettings
import com.torritra.core.datastore.PreferenceStore as Preferences
import com.torritra.core.ui.DividerDecoration
import com.torritra.core.ui.SpaceItemDecoration as HorizontalSpaceDecoration
import com.torritra.core.ui.SpaceItemDecoration as VerticalSpaceDecoration
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import com.torritra.core.model.token.TagsResult
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.ui.dpToPx
import com.torritra.core.ui.getThemeColor
import kotlinx.coroutines.coroutineScope

@AndroidEntryPoint(Fragment::class)
class TokenFragment : Hilt_TokenFragment(R.layout.fragment_token) {

    /**
     * Every UI step below reaches its views through this binding, so it is read only once the view
     * has been created.
     */
    internal val binding: FragmentTokenBinding by viewBinding(FragmentTokenBinding::bind)
    /**
     * The store lambda and the extras lambda both read one lazily computed owner, so they resolve
     * against the same object. NONE mode does no locking, so the first read has to come from one
     * thread.
     */
    internal val viewModel: TokenViewModel by run {
        // The view model lives in this fragment's own store, as viewModels() keeps it.
        val owner = lazy(LazyThreadSafetyMode.NONE, TokenFragmentViewModelOwnerLambda(ValueHolder(this)))
        // This returns a Lazy, so the view model is not created until viewModel is first read,
        // which in onViewCreated happens when the args are read.
        createViewModelLazy(
            TokenViewModel::class,
            { TokenFragmentViewModelStoreLambda(owner)() as ViewModelStore },
            { TokenFragmentCreationExtrasLambda(owner)() as CreationExtras },
        )
    }
    internal var selectedIndex: Int = 0
    /**
     * The nullable adapters stay null until onViewCreated assigns them, so every use goes through
     * a safe call.
     */
    private var suggestionsAdapter: SuggestionsAdapter? = null
    private var translationsAdapter: TranslationsAdapter? = null
    /**
     * This is assigned in onViewCreated and shared by the collapsed and expanded dictionary rows;
     * reading it earlier throws.
     */
    internal lateinit var dictionariesAdapter: DictionariesAdapter
    private var examplesAdapter: ExamplesAdapter? = null
    private var chipsAdapter: ChipsAdapter? = null
    /**
     * The dialog is built once per view with create() and is never shown until showTagsPopup.
     * onDestroyView dismisses it and drops it.
     */
    private var tagsPopup: AlertDialog? = null
    /**
     * This is set while the dialog is built and cleared together with it, so it is non-null only
     * while that dialog exists.
     */
    internal var tagsPopupBinding: DialogTagsBinding? = null
    private var tagsPopupAdapter: TagsAdapter? = null
    /**
     * This starts as an empty list adapter on the activity, with the platform's selectable list
     * item layout.
     */
    internal var popupAdapter: ArrayAdapter<String>? = null
    /**
     * This holds the hidden titleText once onViewCreated runs; while it is null, currentStatusView
     * falls back to layoutActions.
     */
    internal var titleView: View? = null
    /**
     * The selection range is copied from the popup args in onViewCreated, and both values are 0
     * before that.
     */
    internal var selectionStart: Int = 0
    internal var selectionEnd: Int = 0
    /** The card's tags with the tags to add, in the popup's tag rows. */
    internal lateinit var tagsAdapter: TagsAdapter
    /** The language's tags in the tags dialog. */
    internal lateinit var availableTagsAdapter: TagsAdapter
    /** The new word's status as the user set it before the popup came. */
    internal var unknownStatusByUser = false
    internal var knownStatusByUser = false

    /**
     * preferences and appSettings are the same PreferenceStore type under two aliases, so Hilt
     * fills both from one binding type.
     */
    @Inject
    lateinit var preferences: Preferences

    @Inject
    lateinit var appSettings: AppSettings

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var lessonRepository: LessonRepository

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var navGraphController: NavGraphController

    /**
     * This reads the lateinit injected field, so it throws if read before injection.
     */
    internal val preferenceStore: Preferences get() = preferences

    /** The status control that the collapsed popup shows: the card's status, or the new word's actions. */
    internal val currentStatusView: View get() = titleView ?: binding.layoutActions

    /** The related phrases, listed as the lesson popup's examples. */
    internal val relatedPhrasesAdapter: ExamplesAdapter
        get() = examplesAdapter ?: ExamplesAdapter(ExampleClickCallback(this, viewModel.popupData.value))

    /** The popular meanings' locales, in the order of their names. */
    class NumberComparator : Comparator<String> by StringComparator

    /**
     * The view model is told about the pause after the superclass call. The keyboard is then
     * hidden against this fragment's view, which still exists while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        viewModel.onPause()
        hideKeyboard(requireContext(), requireView())
    }

    /**
     * The dialog is dismissed before super, so its window goes while the view is still present.
     * Both references are then dropped so they do not outlive the view; the next onViewCreated
     * builds new ones.
     */
    override fun onDestroyView() {
        tagsPopup?.dismiss()
        tagsPopup = null
        tagsPopupBinding = null
        super.onDestroyView()
    }

    /**
     * This silences the lint warning about touch handling that does not call performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The insets listener is registered first, so it receives the view's first insets pass.
        ViewCompat.setOnApplyWindowInsetsListener(view, TokenInsetsListener(this))
        // Results posted under the "dictionaryContentFragment" key go to DictionaryResultListener
        // for as long as this fragment's lifecycle allows.
        setFragmentResultListener("dictionaryContentFragment", DictionaryResultListener(1, this))
        // popupData comes from the navigation args through the view model, and this first read
        // creates the view model.
        val popupData = viewModel.args.popupData
        when (popupData.controllerType) {
            TokenControllerType.Lesson,
            TokenControllerType.LessonExpanded,
            -> {
                // On a wide layout, enter and exit take longer (200 ms and 120 ms) than
                // otherwise (160 ms and 80 ms); exit is always shorter than enter in both
                // branches.
                if (FragmentHelper.isWideLayout(this)) {
                    enterTransition = Fade().apply { duration = 200L }
                    exitTransition = Fade().apply { duration = 120L }
                } else {
                    enterTransition = Fade().apply { duration = 160L }
                    exitTransition = Fade().apply { duration = 80L }
                }
            }

            // For a vocabulary card, the motion layout is set to one transition by its two
            // constraint set IDs and run to its end. A radius of 0 then squares the card's
            // corners.
            TokenControllerType.Vocabulary -> {
                FragmentHelper.prepare(this)
                binding.motionLayout.setTransition(2131427706, 2131427858)
                binding.motionLayout.transitionToEnd()
                binding.cardView.radius = 0f
            }

            // Review only gets the shared preparation, with no transition changes.
            TokenControllerType.Review -> FragmentHelper.prepare(this)
        }
        // The local copy reads the binding delegate once, and the apply block below uses that
        // copy.
        val binding = binding
        binding.apply {
            if (FragmentHelper.isWideLayout(this@TokenFragment)) {
                // Only the wide layout gets an elevation of 4.
                cardView.cardElevation = 4.0f
            }
            // The view state becomes Expanded either always on a wide layout, or when docked only
            // when the caller asked to start expanded; in that case dragging the motion layout is
            // turned off and no transition listener is added, so the collapsed/expanded state is
            // fixed.
            if (FragmentHelper.isWideLayout(this@TokenFragment) ||
                (FragmentHelper.isDocked(this@TokenFragment) && viewModel.args.startExpanded)
            ) {
                viewModel.setViewState(TokenViewState.Expanded)
                motionLayout.isInteractionEnabled = false
            } else {
                // Only the draggable case gets a transition listener, so TokenTransitionListener
                // hears of drags only when the popup can change state.
                motionLayout.addTransitionListener(TokenTransitionListener(this@TokenFragment))
            }
            // titleText is hidden here but kept as titleView, so currentStatusView returns it
            // instead of layoutActions.
            hide(headerView)
            val titleView = titleText
            hide(titleView)
            this@TokenFragment.titleView = titleView
            // The selection range is stored from the args for later use by the fragment's helpers.
            selectionStart = popupData.selectionStart
            selectionEnd = popupData.selectionEnd

            termInput.setOnEditorActionListener(
                TermEditorActionListener(this@TokenFragment),
            )
            notesInput.addTextChangedListener(
                NotesTextWatcher(
                    this@TokenFragment,
                ),
            )

            // The collapsed and expanded status controls get separate listener classes, so a
            // status change is handled per state.
            statusView.setOnChangeStatusListener(
                TokenStatusListener(
                    this@TokenFragment,
                ),
            )
            statusViewExpanded.setOnChangeStatusListener(
                ExpandedTokenStatusListener(
                    this@TokenFragment,
                ),
            )
            suggestionsRecyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
            // These two view IDs and the scroll view as input container are given to
            // NestedScrollTouchListener, which uses them to decide how a touch on the list is
            // handled.
            val scrollableViews = listOf<Int>(R.id.input_text, R.id.translationInput)
            val onTouchListener = SuggestionsScrollCallback(this@TokenFragment)

            suggestionsRecyclerView.addOnItemTouchListener(
                NestedScrollTouchListener(
                    recyclerView = suggestionsRecyclerView,
                    scrollableViewIds = scrollableViews,
                    inputContainer = suggestionsScrollView,
                    onTouchListener = onTouchListener,
                ),
            )

            // Tapping a suggestion goes to SuggestionClickListener with this fragment.
            suggestionsAdapter = SuggestionsAdapter(SuggestionClickListener(this@TokenFragment))
            suggestionsRecyclerView.adapter = suggestionsAdapter
            // The divider drawable is placed between rows with no extra space height.
            suggestionsRecyclerView.addItemDecoration(
                DividerDecoration(
                    drawable = requireContext().getDrawable(R.drawable.divider),
                    spaceHeight = 0,
                ),
            )
            // With no item animator, a newly submitted list replaces the rows without change
            // animations.
            suggestionsRecyclerView.itemAnimator = null

            translationsRecyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
            val scrollableViews1 = listOf<Int>(R.id.input_text, R.id.choice_input)
            val onTouchListener1 = TranslationsScrollCallback(this@TokenFragment)

            translationsRecyclerView.addOnItemTouchListener(
                NestedScrollTouchListener(
                    recyclerView = translationsRecyclerView,
                    scrollableViewIds = scrollableViews1,
                    inputContainer = translationsLayout,
                    onTouchListener = onTouchListener1,
                ),
            )
            translationsRecyclerView.addItemDecoration(
                DividerDecoration(
                    drawable = requireContext().getDrawable(R.drawable.divider),
                    spaceHeight = 0,
                ),
            )

            translationsRecyclerView.itemAnimator = null
            // Lists submitted to this adapter are compared with TranslationDiffCallback.
            translationsAdapter = TranslationsAdapter(TranslationDiffCallback())
            translationsRecyclerView.adapter = translationsAdapter

            chipsRecyclerView.setLayoutManager(
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false),
            )
            chipsRecyclerView.addItemDecoration(HorizontalSpaceDecoration(space = 15))
            // Each chip gets a click callback and a callback for the start of a drag, both bound
            // to this fragment.
            chipsAdapter =
                ChipsAdapter(
                    onChipClick = ChipClickCallback(this@TokenFragment),
                    onStartDrag = ChipDragCallback(this@TokenFragment),
                )
            chipsRecyclerView.adapter = chipsAdapter
            chipsRecyclerView.itemAnimator = null

            dictionariesRecyclerView.setLayoutManager(
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false),
            )
            dictionariesRecyclerView.addItemDecoration(HorizontalSpaceDecoration(space = 15))

            dictionariesExpandedRecyclerView.setLayoutManager(
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false),
            )
            dictionariesExpandedRecyclerView.addItemDecoration(HorizontalSpaceDecoration(space = 15))
            // One adapter serves both dictionary rows, so each list submitted to it updates the
            // collapsed and the expanded row together.
            dictionariesAdapter =
                DictionariesAdapter(
                    onClick = DictionaryClickCallback(this@TokenFragment),
                )

            dictionariesRecyclerView.adapter = dictionariesAdapter
            dictionariesExpandedRecyclerView.adapter = dictionariesAdapter

            // Only the two lesson types list examples. For other types the examples title, divider
            // and list are hidden and examplesAdapter stays null, so relatedPhrasesAdapter builds
            // a new adapter on each read.
            if (popupData.controllerType == TokenControllerType.Lesson ||
                popupData.controllerType == TokenControllerType.LessonExpanded
            ) {
                examplesRecyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
                examplesRecyclerView.addItemDecoration(VerticalSpaceDecoration(space = 15))
                examplesAdapter =
                    ExamplesAdapter(
                        onItemClick = ExampleClickCallback(this@TokenFragment, popupData),
                    )
                examplesRecyclerView.adapter = examplesAdapter
            } else {
                hide(examplesTitle)
                hide(examplesDivider)
                hide(examplesRecyclerView)
            }
            // The audio and more buttons each get their own click listener, bound to this
            // fragment.
            audioButton.setOnClickListener(AudioClickListener(3, this@TokenFragment))
            moreButton.setOnClickListener(MoreClickListener(4, this@TokenFragment))
        }
        popupAdapter =
            ArrayAdapter(
                requireActivity(),
                android.R.layout.simple_selectable_list_item,
            )
        // The tags dialog is built once here. Its content, adapters and tag collection are set up
        // while the builder is configured.
        tagsPopup =
            MaterialAlertDialogBuilder(requireActivity())
                .apply {
                    // The title and the save label are looked up through localizedString for this
                    // fragment.
                    setTitle(localizedString(R.string.tag, this@TokenFragment))
                    val tagsBinding =
                        DialogTagsBinding.inflate(LayoutInflater.from(this@TokenFragment.context))
                    val root = tagsBinding.root
                    val newFolderName = tagsBinding.newTagEditText
                    val emptyFolderText = tagsBinding.emptyTagsListTextView
                    val recyclerView = tagsBinding.tagsRecyclerView

                    // The dialog binding is kept in a field so the fragment can reach the dialog's
                    // views later.
                    tagsPopupBinding = tagsBinding

                    newFolderName.addTextChangedListener(
                        NewTagTextWatcher(this@TokenFragment),
                    )
                    newFolderName.setOnEditorActionListener(
                        NewTagEditorActionListener(this@TokenFragment),
                    )

                    // The text for an empty tag list starts hidden.
                    hide(emptyFolderText)

                    recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
                    tagsPopupAdapter =
                        TagsAdapter(
                            onClick = TagClickCallback(3, this@TokenFragment),
                        )
                    recyclerView.adapter =
                        tagsPopupAdapter

                    setView(root)
                    // The save listener receives the dialog's binding along with the fragment.
                    setPositiveButton(
                        localizedString(R.string.tag_save, this@TokenFragment),
                        SaveTagsClickListener(this@TokenFragment, tagsBinding),
                    )

                    // Tags feed the dialog's list only while the view is at least STARTED.
                    // repeatOnLifecycle cancels the collection on stop and starts it again on
                    // start.
                    viewLifecycleOwner.lifecycleScope.launch {
                        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                            viewModel.tags.collect { tags ->
                                tagsPopupAdapter?.submitList(tags)
                            }
                        }
                    }
                    viewModel.searchTags("")
                    // Language tags are updated in the view's scope, so the update is cancelled if
                    // the view is destroyed first.
                    viewLifecycleOwner.lifecycleScope.launch { viewModel.updateLanguageTags() }
                    // The available-tags list is created inside the builder, so it is set once
                    // onViewCreated has run.
                    availableTagsAdapter = TagsAdapter(onClick = TagClickCallback(3, this@TokenFragment))
                    tagsBinding.availableTagsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
                    tagsBinding.availableTagsRecyclerView.adapter = availableTagsAdapter
                }.create()
        // This runs after the dialog, its binding and its adapters have been assigned above.
        launchTagsPopupCollectors(Lifecycle.State.STARTED)

        // The token loads in the fragment's scope rather than the view's, so losing the view does
        // not stop the load. The completion handler runs when the load finishes, fails or is
        // cancelled.
        lifecycleScope.launch {
            viewModel.loadToken()
        }.invokeOnCompletion(TokenJobCompletionHandler(this))

        // Chips are submitted to the chips adapter while the view is started.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.chips.collect { chips ->
                    chipsAdapter?.submitList(chips)
                }
            }
        }
        // bindCard runs last because it uses the adapters and binding set up above.
        bindCard()
    }

    /**
     * Joins the parts that the first lines leave alone: the popup's lists and status controls, and
     * the collectors of the view model's flows, while the view is started.
     */
    private fun bindCard() {
        // Removing a meaning launches in the view's scope, so a removal still running is cancelled
        // with the view.
        translationsAdapter?.onRemove = { hint -> viewLifecycleOwner.lifecycleScope.launch { viewModel.controller.removeMeaning(hint) } }
        translationsAdapter?.onLocale = { hint, locale -> viewModel.updateHintLocale(hint, locale) }
        binding.addTagButton.setOnClickListener { showTagsPopup() }
        // Tapping the preview opens the selected meaning through the view model.
        binding.dictsPreviewText.setOnClickListener { viewModel.openMeaning() }
        binding.tvAddMeaning.setOnClickListener {
            // The editing flag is raised before the meaning input is shown and the term input
            // takes focus.
            viewModel.isEditingMeaning.value = true
            binding.layoutMeaningInput.visibility = View.VISIBLE
            binding.inputMeaning.visibility = View.VISIBLE
            binding.termInput.requestFocus()
        }
        // Both learn progress controls share the same status listener class as the collapsed
        // status view.
        binding.learnProgress.setOnChangeStatusListener(TokenStatusListener(this))
        binding.learnProgressCompact.setOnChangeStatusListener(TokenStatusListener(this))
        // The card's tag rows use a separate adapter with their own click callback.
        tagsAdapter = TagsAdapter(onClick = TagClickCallback(4, this))
        binding.tags.layoutManager = LinearLayoutManager(requireContext())
        binding.tags.adapter = tagsAdapter
        // collectViewCreated runs in its own coroutine in the view's scope.
        viewLifecycleOwner.lifecycleScope.launch { collectViewCreated() }
        viewLifecycleOwner.lifecycleScope.launch {
            // Each block below is a suspend lambda passed to collectWithLifecycle together with
            // the STARTED state.
            collectWithLifecycle(
                this@TokenFragment,
                Lifecycle.State.STARTED,
                { viewModel.meanings.collect { suggestionsAdapter?.submitList(it) } },
                { viewModel.selectedMeaning.collect { binding.dictsPreviewText.text = it?.text } },
                {
                    // Any state that is not a TagsResult leaves card null. That clears the hints,
                    // sets a null status on both status views and disables the notes field.
                    viewModel.tokenState.collect { state ->
                        val card = state as? TagsResult
                        // A null card submits an empty list, so stale hints do not remain.
                        translationsAdapter?.submitList(card?.hints.orEmpty())
                        binding.statusView.setStatus(card?.status)
                        binding.statusViewExpanded.setStatus(card?.status)
                        // A note being typed is not overwritten by an update of the card
                        if (!binding.notesInput.hasFocus() && binding.notesInput.text.toString() != card?.notes.orEmpty()) binding.notesInput.setText(card?.notes)
                        // The notes field can be edited only while a card has loaded.
                        binding.notesInput.isEnabled = card != null
                    }
                },
                { viewModel.termPlaybackEvents.collect { term -> audioPlayer.speak(viewModel.languageCode(), term, isVoiceConsistent = true) } },
                { viewModel.tooltips.buffer(Channel.UNLIMITED).collect { showTooltip(it) } },
                { viewModel.errorEvents.collect { Toast.makeText(requireContext(), R.string.token_error, Toast.LENGTH_SHORT).show() } },
                { viewModel._status.collect(TokenLoadingStatusBinder(this)::bind) },
                { observeDataStatus() },
                { observeDictionaries() },
                { observeDictionaryClicks() },
                { observeLocales() },
                { observeRelatedPhrases() },
                { collectMeanings(this) },
                { collectTags(this) },
                { collectTooltipSteps(this) },
                { collectViewState(this) },
                { TokenStateObserver(this).observe() },
                { TokenLocaleObserver(this).observe() },
                { coroutineScope { ObserveDismissFlow(this@TokenFragment)(this) } },
                { coroutineScope { ObserveGrammarTagFlow(this@TokenFragment)(this) } },
                { coroutineScope { ObserveMeaningFlow(this@TokenFragment)(this) } },
                { coroutineScope { ObserveNavigateBackFlow(this@TokenFragment)(this) } },
                { coroutineScope { collectPopupDataUpdates(this@TokenFragment) } },
                { coroutineScope { collectDataStatus(this@TokenFragment) } },
                { coroutineScope { collectTokenUpdates(this@TokenFragment) } },
                { coroutineScope { collectMeaningRemovals(this@TokenFragment) } },
                { coroutineScope { collectMeaningUpdates(this@TokenFragment) } },
                { coroutineScope { collectExtraViewVisible(this@TokenFragment) } },
            )
        }
    }

    /**
     * After onDestroyView the dialog is null, so this call does nothing.
     */
    internal fun showTagsPopup() {
        tagsPopup?.show()
    }

    /** Puts [tag] on the word's card, or takes it off when the card has it. */
    internal fun updateWithTag(tag: String) {
        // This runs in the fragment's scope and waits for the token first, so a tag tapped before
        // the load finishes is applied afterwards.
        lifecycleScope.launch {
            viewModel.awaitToken()
            viewModel.updateWithTag(tag)
        }
    }

    /** The popup collapsed: the word, its first meanings and its status. */
    internal suspend fun tokenMinDisplay() = ViewStateCollector(this)(TokenViewState.Collapsed)

    /** The popup expanded: all of it, with the buttons that close it. */
    internal suspend fun tokenExpandedDisplay() = ViewStateCollector(this)(TokenViewState.Expanded)

    /**
     * Shows the tutorial's [tooltip] where it asks, until it is tapped away (a tap runs its action) or the popup closes, as
     * the reader's do: one at a time, in the order asked; its step counts as seen once shown.
     */
    private suspend fun showTooltip(tooltip: TokenViewModel.Tooltip) {
        // A step asked again while it waited has shown since
        if (viewModel.isTooltipShown(tooltip.data.step)) return
        // The step is marked before it is shown, so a repeat ask stops at the check above.
        viewModel.tooltipsController.setTooltipShown(tooltip.data.step)
        // The 12 dp padding is converted to pixels and used on all four sides.
        val padding = requireContext().dpToPx(12).toInt()
        val label = TextView(requireContext()).apply {
            text = tooltip.data.data.text
            setPadding(padding, padding, padding, padding)
            // Inverse surface colours set the tooltip apart from the card behind it.
            setBackgroundColor(requireContext().getThemeColor(com.google.android.material.R.attr.colorSurfaceInverse))
            setTextColor(requireContext().getThemeColor(com.google.android.material.R.attr.colorOnSurfaceInverse))
        }
        // As the reader's tooltips: it leaves the back key and other taps to the screen, and closes with the popup.
        val popup = PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        // A tap runs the tooltip's action first and then dismisses the popup, which completes the
        // wait below.
        label.setOnClickListener {
            tooltip.onClick()
            popup.dismiss()
        }
        // With NO_GRAVITY, the rect's left and top place the popup from the window's top-left
        // corner.
        popup.showAtLocation(requireView(), Gravity.NO_GRAVITY, tooltip.rect.left, tooltip.rect.top)
        // When the fragment's view is detached, the popup is dismissed, which also ends the wait.
        requireView().doOnDetach { popup.dismiss() }
        // Any dismiss completes this deferred, whether it comes from a tap, from detaching or from
        // the finally block.
        val closed = CompletableDeferred<Unit>().also { closed -> popup.setOnDismissListener { closed.complete(Unit) } }
        // If the waiting coroutine is cancelled, the finally block still closes the popup.
        // Dismissing one that is already closed does nothing.
        try { closed.await() } finally { popup.dismiss() }
    }
}
