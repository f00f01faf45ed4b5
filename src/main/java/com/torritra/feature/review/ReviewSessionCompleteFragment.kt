/*
 * Shows the summary screen at the end of a review session. The card list and correct/incorrect
 * counts come from the parent's review view model and go into a summary view model, which builds
 * the displayed items. When the view is created, the fragment reports the screen to the shared
 * model and sets up the adapters. Then, while the view is at least STARTED, one coroutine feeds
 * review state into fetchCards and another routes the resulting items to the lists.
 */
package com.torritra.feature.review

import com.torritra.core.analytics.AnalyticsTracker
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.torritra.core.ui.BaseFragment
import com.torritra.feature.review.ReviewSessionCompleteAdapter.AdapterItem.Header
import com.torritra.feature.review.data.ReviewActivityShow
import com.torritra.feature.review.databinding.FragmentReviewSessionCompleteBinding
import com.torritra.core.ui.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.launch
import com.torritra.core.ui.FragmentHelper
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class ReviewSessionCompleteFragment : Hilt_ReviewSessionCompleteFragment(R.layout.fragment_review_session_complete) {
    private val binding by viewBinding(FragmentReviewSessionCompleteBinding::bind)
    private val sessionCompleteViewModelProvider by viewModels<ReviewSessionCompleteViewModel>()
    /**
     * Scoped to the parent fragment so this screen shares review state with its host;
     * requireParentFragment() throws if there is no parent.
     */
    private val reviewViewModelProvider by viewModels<ReviewViewModel>({ requireParentFragment() })
    /**
     * Set only on wide layouts, where it holds header items; otherwise it stays null and the safe
     * call below skips it.
     */
    private var adapter: ReviewSessionCompleteAdapter? = null

    @Inject
    lateinit var tracker: AnalyticsTracker

    private val reviewViewModel: ReviewViewModel
        get() = reviewViewModelProvider
    private val sessionCompleteViewModel: ReviewSessionCompleteViewModel
        get() = sessionCompleteViewModelProvider

    override fun onViewCreated(view: View) {
        FragmentHelper.prepareFragment(this)
        // Tells the shared review model that the session-complete screen is now showing.
        reviewViewModel.onEvent(ReviewShowEvent(ReviewActivityShow.SessionComplete))

        val sessionCompleteAdapter =
            ReviewSessionCompleteAdapter(
                onTokenClick = { token ->
                    token.term?.let {
                        // Tokens without a term are ignored, so nothing is tracked for them.
                        tracker.tokenSheetImpression(tokenCount = 1)
                        reviewViewModel.onTokenClick(it)
                    }
                },
                onStatusClick = { _, token, _ ->
                    tracker.tokenSheetClick()
                    token.term?.let { reviewViewModel.onEditStatusClick(it) }
                }
            )

        // Wide layouts show the header items in their own list
        if (FragmentHelper.isWideLayout(this)) {
            // Header rows get no-op handlers, so clicks on them do nothing.
            adapter = ReviewSessionCompleteAdapter(
                onTokenClick = {},
                onStatusClick = { _, _, _ -> }
            )
            // The header list may be missing from the inflated layout, in which case this block is
            // skipped.
            binding.headerRecyclerView?.apply {
                layoutManager = LinearLayoutManager(requireContext())
                // The qualified this targets the fragment's field, because plain adapter here
                // means RecyclerView.adapter.
                adapter = this@ReviewSessionCompleteFragment.adapter
            }
        }
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = sessionCompleteAdapter
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so fetchCards can run again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // Emits only after all three flows have produced a value, then again whenever
                    // any of them changes.
                    combineTransform(
                        reviewViewModel.cards,
                        reviewViewModel.timesCorrect,
                        reviewViewModel.timesIncorrect
                    ) { cards, timesCorrect, timesIncorrect ->
                        emit(Triple(cards, timesCorrect, timesIncorrect))
                    }.collectLatest { (cards, timesCorrect, timesIncorrect) ->
                        if (cards.isNotEmpty()) {
                            // An empty card list triggers no fetch, so the previously shown items
                            // stay.
                            sessionCompleteViewModel.fetchCards(
                                cards = cards.map { it.card },
                                timesCorrect = timesCorrect,
                                timesIncorrect = timesIncorrect
                            )
                        }
                    }
                }

                launch {
                    sessionCompleteViewModel.items.collectLatest { items ->
                        if (FragmentHelper.isWideLayout(this@ReviewSessionCompleteFragment)) {
                            // For items [Header, A, B], the main list gets [A, B] and the header
                            // list gets [Header].
                            sessionCompleteAdapter.submitList(items.filter { it !is Header })
                            adapter?.submitList(items.filterIsInstance<Header>())
                        } else {
                            sessionCompleteAdapter.submitList(items)
                        }
                    }
                }
            }
        }
    }
}
