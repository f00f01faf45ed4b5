/*
 * Shows a paged, scrolling list of collection content with a toolbar menu and pull-to-refresh, and
 * turns user actions into CollectionViewModel calls or NavGraphController navigation.
 * onViewCreated first wires the toolbar, the swipe layout, the adapter and the load-more listener,
 * then starts all collectors inside repeatOnLifecycle(STARTED). The collectors therefore run only
 * while the view is at least started, and they subscribe again after each restart. Data moves from
 * the view model's flows into the adapter, the load-more listener, the toolbar menu, dialogs and
 * snackbars, while taps go back through view model methods or navigation.
 */
package com.torritra.feature.collections

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.ui.BaseFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.torritra.feature.collections.databinding.FragmentCollectionBinding
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.NavGraphDirections
import com.torritra.core.navigation.Destination
import com.torritra.core.ui.setupEdgeToEdge
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.ui.LoadMoreListener
import com.torritra.core.ui.SpaceItemDecoration as SpacingItemDecoration
import com.torritra.core.ui.getThemeColor as colorAttr
import com.torritra.core.ui.dpToPx
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
class CollectionFragment : Hilt_CollectionFragment(R.layout.fragment_collection) {
    val binding by viewBinding(FragmentCollectionBinding::bind)
    /**
     * Assigned in onViewCreated before the collectors that call submitList are launched.
     */
    lateinit var contentAdapter: CollectionAdapter
    /**
     * One-shot flag read in onResume; when it is true, the user data is updated once and the flag
     * is cleared.
     */
    var needsUserUpdate = false

    internal val viewModel: CollectionViewModel by viewModels()

    internal val navArgs: CollectionFragmentArgs by navArgs()

    @Inject
    lateinit var navGraphController: NavGraphController

    /**
     * Built in onViewCreated on the same layout manager as the recycler view, and later updated by
     * the list and page-count collectors.
     */
    private lateinit var recyclerViewLoadMore: LoadMoreListener

    override fun onResume() {
        super.onResume()
        if (needsUserUpdate) {
            // Cleared before the call, so a single setting of the flag causes only one update.
            needsUserUpdate = false
            viewModel.updateUser()
        }

        // Runs on every resume, whether or not the user update above ran.
        viewModel.onScreenResumed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Pads the root by the system bar top inset so the toolbar sits below the status bar; the
        // insets are returned unchanged so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.root.updatePadding(top = systemBars.top)
            insets
        }

        setupEdgeToEdge()
        with(binding) {
            toolbar.title = getString(R.string.title_collections)
            toolbar.navigationIcon = requireContext().getDrawable(R.drawable.ic_back)
            toolbar.setNavigationIconTint(requireContext().colorAttr(R.attr.colorOnBackground))
            toolbar.setNavigationOnClickListener {
                navGraphController.navigate(NavGraphDirections.actionPop())
            }
            toolbar.inflateMenu(R.menu.main)
            toolbar.setOnMenuItemClickListener { menu ->
                when (menu.itemId) {
                    R.id.menuWords -> {
                        navGraphController.navigate(
                            NavGraphDirections.goToWords(
                                WordsFragmentArgs(
                                    course = null,
                                    locale = viewModel.currentLocale.value
                                )
                            )
                        )
                        true
                    }

                    R.id.menuCourses -> {
                        navGraphController.navigate(
                            NavGraphDirections.goToCourses(
                                CoursesArgs(null, null)
                            )
                        )
                        true
                    }

                    R.id.menuCourse -> {
                        viewModel.openCourseMenu()
                        true
                    }

                    R.id.menuDownload -> {
                        viewModel.download()
                        true
                    }

                    else -> true
                }
            }

            swipeRefresh.setColorSchemeResources(
                R.color.colorAccent,
                R.color.colorProgress,
                R.color.colorAccentDark
            )
            swipeRefresh.setOnRefreshListener {
                viewModel.refresh()
                // Hides the indicator 1000 ms after the pull, whatever state the refresh is in;
                // post sets the flag from the view's message queue.
                lifecycleScope.launch {
                    // Stop the refresh indicator after a short delay
                    delay(1000)
                    swipeRefresh.post { swipeRefresh.isRefreshing = false }
                }
            }

            contentAdapter = CollectionAdapter { event ->
                // The course's playlist is made on the add screen, as the course menu's play does.
                if (event is CollectionAdapter.Click.Course) {
                    navGraphController.navigate(
                        Destination.CreatePlaylistAction(event.course.title ?: "Course Playlist", event.course.id, event.course.imageUrl),
                    )
                } else viewModel.onItemEvent(event)
            }
            val layoutManager = LinearLayoutManager(binding.root.context)
            recyclerView.apply {
                this.layoutManager = layoutManager
                // A zero change duration makes item updates appear at once, without the default
                // crossfade.
                itemAnimator?.changeDuration = 0
                addItemDecoration(
                    SpacingItemDecoration(requireContext().dpToPx(16).toInt())
                )
            }.also {
                // With PREVENT_WHEN_EMPTY the adapter holds back the saved scroll state until it
                // has items, so a first empty list does not discard the restored position.
                contentAdapter.stateRestorationPolicy =
                    RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
                recyclerView.adapter = contentAdapter
            }
            // The listener decides which page to request and passes it to loadMore.
            recyclerViewLoadMore = LoadMoreListener(layoutManager) { viewModel.loadMore(it) }
            recyclerView.addOnScrollListener(recyclerViewLoadMore)
        }

        observeEvents()
        observeSaveState(view)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.contentList.collectLatest {
                        contentAdapter.submitList(it)
                        // Set back to false after each new list reaches the adapter, so the
                        // listener is free to request the next page.
                        recyclerViewLoadMore.isLoading = false
                    }
                }
                launch {
                    viewModel.status.collect {
                        // Every value that is not Status.Success shows the same data error
                        // snackbar.
                        if (it !is Status.Success) {
                            Snackbar.make(view, R.string.error_data, Snackbar.LENGTH_LONG).show()
                        }
                    }
                }
                launch {
                    viewModel.currentItems.collectLatest {
                        // Twenty items per page with integer division: a count of 45 gives maxPage
                        // 2, and a count of 19 gives 0.
                        recyclerViewLoadMore.maxPage = it.count / 20
                    }
                }
                launch {
                    viewModel.currentLocale.filterNotNull()
                        .distinctUntilChanged()
                        .collectLatest {
                            // Refreshes on each new non-null locale unless tabInit is set;
                            // distinctUntilChanged skips a repeat of the same locale.
                            if (!viewModel.tabInit)
                                viewModel.refresh()
                        }
                }
                launch {
                    viewModel.refreshCard.collect {
                        // An empty payload selects the message for refreshing all cards; any other
                        // payload selects the message for new cards.
                        val textId = if (it.isEmpty()) R.string.refresh_all_cards
                        else R.string.refresh_new_cards
                        MaterialAlertDialogBuilder(requireContext())
                            .setTitle(R.string.smart_srs_title)
                            .setMessage(textId)
                            .setPositiveButton(R.string.option_export) { _, _ -> }
                            .setNegativeButton(R.string.cancel) { d, _ -> d.dismiss() }
                            .show()
                    }
                }
                launch {
                    viewModel.isExporting.collect {
                        // The emitted value is ignored; every emission triggers a refresh with
                        // isUnknownCountChanged set.
                        viewModel.refresh(isUnknownCountChanged = true)
                    }
                }
                launch {
                    viewModel.currentPosition.collect {
                        // Each emitted saved state is handed to the layout manager, which moves
                        // the list to that position.
                        binding.recyclerView.layoutManager?.onRestoreInstanceState(it)
                    }
                }
                launch {
                    viewModel.currentLocale.filterNotNull()
                        .distinctUntilChanged()
                        .collectLatest {
                            // The language item is shown only when there is more than one language
                            // pair, and this is checked again on each new locale.
                            binding.toolbar.menu.findItem(R.id.menuLanguage).isVisible =
                                viewModel.langPairInfoList.count() > 1
                        }
                }
                launch { observeBuyLesson() }
                launch { observeNotEnoughPoints() }
                launch { observeLessonsLeft() }
                launch { observePlaylistUpdated() }
                launch { observeSnackbarMessage() }
                // Receives the fragment itself, not the coroutine scope.
                launch { collectNavigation(this@CollectionFragment) }
                launch { viewModel.buyCourseDetails.collect { showBuyCourseDialog(it) } }
                launch {
                    // A page of the website, such as the points settings, opens where the device opens links.
                    viewModel.externalUrl.collect { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
                }
                launch {
                    viewModel.downloadState.collect { (downloading, downloaded) ->
                        binding.toolbar.menu.findItem(R.id.menuDownload).setTitle(
                            when {
                                // The downloaded title takes priority when both flags are true;
                                // with neither flag set the title offers the download.
                                downloaded -> R.string.collection_menu_downloaded
                                downloading -> R.string.collection_menu_downloading
                                else -> R.string.collection_menu_download
                            },
                        )
                    }
                }
                launch {
                    viewModel.isRefreshing.collect { (_, u) ->
                        if (!u) binding.swipeRefresh.isRefreshing = u
                    }
                }
            }
        }
    }
}
