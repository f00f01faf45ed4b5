/*
 * Ties the search list to SearchViewModel: the adapter shows the view model's items flow, and each
 * row callback from SearchInteraction becomes a view model call or a navigation. While the view is
 * started, coroutines collect the view model's open, confirm, premium and coins events into
 * dialogs or navigation, and collect the parent-scoped SettingUpdate refreshes into
 * applyLevelFilters. Scrolling to the end asks for the next page.
 */
package com.torritra.feature.search

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.Sort
import com.torritra.core.ui.ConfirmDialog
import com.torritra.feature.library.showMessageDialog
import com.torritra.core.navigation.NavGraphController
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.viewBinding
import com.torritra.feature.settings.search.SettingUpdate
import com.torritra.feature.search.databinding.FragmentSearchBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** The search screen, opened from the library's search icon: the rows of [SearchAdapter] from [SearchViewModel]. */
@AndroidEntryPoint(BaseFragment::class)
class SearchFragment : Hilt_SearchFragment(R.layout.fragment_search), SearchInteraction {
    val binding by viewBinding(FragmentSearchBinding::bind)
    val viewModel: SearchViewModel by viewModels()

    /** Shared with the level selection over this screen, which asks for a new search after a change. */
    private val filterUpdate by viewModels<SettingUpdate>({ requireParentFragment() })
    /**
     * Built in onViewCreated with this fragment as its interaction, so taps in the rows come back
     * to the overrides below.
     */
    lateinit var searchAdapter: SearchAdapter

    @Inject
    lateinit var navGraphController: NavGraphController

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        searchAdapter = SearchAdapter(this)
        val layoutManager = LinearLayoutManager(requireContext())
        binding.backButton.setOnClickListener { findNavController().navigateUp() }
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = searchAdapter
        binding.recyclerView.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Pages only on a downward scroll that shows the last row: with 20 rows, a
                    // last visible position of 19 meets 20 - 1 and calls nextPage. nextPage
                    // ignores the call while a page is loading or when no page follows.
                    if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= searchAdapter.itemCount - 1) viewModel.nextPage()
                }
            },
        )
        viewLifecycleOwner.lifecycleScope.launch {
            // Each collector is cancelled when the view stops and relaunched when it starts again,
            // so dialogs and navigation are not run while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { filterUpdate.refreshes.collect { viewModel.applyLevelFilters() } }
                launch { viewModel.openCollectionsAction.collect { open(it.item()) } }
                launch {
                    viewModel.confirmCollectionsAction.collect { action ->
                        val lesson = action.item()
                        // Reads the coins once, from the profile's first value, when the dialog is
                        // built; confirming buys the lesson and opens it only if the purchase
                        // succeeds.
                        ConfirmDialog(requireContext(), getString(R.string.library_buy_lesson, lesson.price, viewModel.profileStore.profile().first().coins)) {
                            viewModel.buyLesson(lesson.id, lesson.price) { open(lesson) }
                        }.show()
                    }
                }
                launch {
                    // The triple unpacks as price, coins, then the lesson's id, which is used for
                    // the navigation after the purchase.
                    viewModel.buyPremiumLessonEvent.collect { (price, coins, lessonId) ->
                        ConfirmDialog(requireContext(), getString(R.string.library_buy_lesson, price, coins)) {
                            viewModel.buyLesson(lessonId, price) { navGraphController.navigateToLesson(lessonId) }
                        }.show()
                    }
                }
                launch {
                    viewModel.upgradeRequiredEvent.collect { (price, coins) ->
                        requireContext().showMessageDialog(getString(R.string.library_coins_short, price, coins))
                    }
                }
                // Stays last and is not launched: collecting a StateFlow never returns, so any
                // collector written after it in this block would never start.
                viewModel.items.collect { searchAdapter.submitList(it) }
            }
        }
    }

    override fun onLessonEvent(item: SearchAdapter.AdapterItem.Lesson, event: LessonEvent) {
        when (event) {
            // These three taps all go through openItem, which opens the item or asks for
            // confirmation to buy it first.
            LessonEvent.Text, LessonEvent.Audio, LessonEvent.Buy -> viewModel.openItem(item.lesson)
            LessonEvent.Like -> viewModel.likeLesson(item.lesson.id)
            LessonEvent.AddBookmark -> viewModel.saveLesson(item.lesson.id)
        }
    }

    /** Opens the lesson in the reader, or the course's page. */
    private fun open(item: LibraryItem) {
        // Only a type equal to Content opens the reader; every other type is treated as a course.
        if (item.type == LibraryItemType.Content.value) navGraphController.navigateToLesson(item.id) else navGraphController.navigateToCourse(item.id)
    }

    override fun onLessonAction(item: SearchAdapter.AdapterItem.Lesson, action: LessonAction) {
        if (action == LessonAction.Downloads) viewModel.downloadLesson(item.lesson.id)
    }

    override fun onCourseAction(item: SearchAdapter.AdapterItem.Course, action: CourseAction) {
        when (action) {
            CourseAction.CoursePage -> viewModel.openItem(item.course)
            CourseAction.CourseDownload -> viewModel.downloadCourse(item.course)
            CourseAction.CourseDelete -> viewModel.deleteCourse(item.course.id)
        }
    }

    override fun onCourseEvent(item: SearchAdapter.AdapterItem.Course) = viewModel.openItem(item.course)

    override fun onBlacklistCardAction(item: SearchAdapter.AdapterItem, action: BlacklistCardAction) {
        when (action) {
            // Both delete actions hand the whole row to removeFromBlacklist, which chooses by the
            // row's type.
            BlacklistCardAction.DeleteCourse, BlacklistCardAction.DeleteAuthor -> viewModel.removeFromBlacklist(item)
            BlacklistCardAction.OpenCourse ->
                (item as? SearchAdapter.AdapterItem.CourseBlacklist)?.let { navGraphController.navigateToCourse(it.course.id) }
            BlacklistCardAction.OpenAuthor ->
                (item as? SearchAdapter.AdapterItem.LessonBlacklist)?.lesson?.source?.name?.let { viewModel.searchText.value = it }
        }
    }

    override fun onSortClick(sort: String) {
        // Maps the spinner label back to a Sort by comparing it with each entry's localized
        // string; a label that matches no entry changes nothing.
        Sort.entries.firstOrNull { getString(it.stringRes) == sort }?.let { viewModel.updateSearchSettings(it) }
    }

    override fun onLevelsClick() = navGraphController.navigate(SearchFragmentDirections.actionSearchToFilterSelection())

    override fun onTabClick(tab: SelectableTab) {
        // A tab equal to the current one does not emit, since a StateFlow skips equal values, so
        // no new search is started.
        viewModel.libraryTab.value = tab.shelf.tabs[tab.index]
    }

    override fun onSearch(query: String) {
        // The text collector restarts the search from the first page; the same query again is
        // skipped as an equal value.
        viewModel.searchText.value = query
    }
}
