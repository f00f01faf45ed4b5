/*
 * Builds the result page that shows a flashcard's back. The page picks its card from the session's
 * cards, and the session view model is shared with the parent fragment. While the view is at least
 * STARTED, the page collects several streams at once. One of them combines the session's cards
 * with the tag settings and passes the matching card to the page's own view model through
 * showCard. The back settings are read from the injected store only on first use, because the
 * store is not set before injection.
 */
package com.torritra.feature.review.activities

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.core.datastore.ReviewStore
import com.torritra.core.ui.BaseFragment
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.showSnackbar
import com.torritra.core.ui.viewBinding
import com.torritra.feature.review.R
import com.torritra.feature.review.ReviewMode
import com.torritra.feature.review.ReviewViewModel
import com.torritra.feature.review.TagsResult
import com.torritra.feature.review.data.ReviewActivityResult
import com.torritra.feature.review.databinding.FragmentReviewActivityResultBinding
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/** Gives the owner of a screen's view models when they are first asked for. */
fun interface OwnerSupplier {
    /**
     * Called when the view model is first asked for, not when the delegate is made, so the owner
     * can be one that only exists later, such as a parent fragment.
     */
    operator fun invoke(): ViewModelStoreOwner
}

/** Which parts of a flashcard's back the review settings show, by the result page's names. */
class ReviewResultFlags(store: ReviewStore) {
    // Flashcards: the term (with its audio), its next review, meanings, status, phrase and tags.
    val termShown = store.isFlashCardBackTermActive()
    val nextReviewShown = store.isFlashCardBackStatusActive()
    val translationShown = store.isFlashCardBackTranslationActive()
    val statusShown = store.isFlashCardBackStatusActive()
    val phraseShown = store.isFlashCardBackPhraseActive()
    val tagsShown = store.isFlashCardBackTagsActive()

    // Reverse flashcards: the same parts.
    val reverseTermShown = store.isReverseBackTermActive()
    val reverseNextReviewShown = store.isReverseBackStatusActive()
    val reverseTranslationShown = store.isReverseBackTranslationActive()
    val reverseStatusShown = store.isReverseBackStatusActive()
    val reversePhraseShown = store.isReverseBackPhraseActive()
    val reverseTagsShown = store.isReverseBackTagsActive()
}

/** The card's tags, one a row. */
class TagsAdapter : ListAdapter<String, TagsAdapter.TagHolder>(
    object : DiffUtil.ItemCallback<String>() {
        /**
         * A tag is its own identity, so two equal strings count as the same row and unchanged
         * lists cause no rebinds.
         */
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    },
) {
    class TagHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TagHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: TagHolder, position: Int) {
        /**
         * A tag "verbs" shows as "#verbs".
         */
        holder.text.text = "#" + getItem(position)
    }
}

/**
 * The result page: a flashcard's back (the card on screen, "currentCard" by its id), with the
 * parts that the review settings turn on, its audio, its word popup and its status.
 */
@AndroidEntryPoint(BaseFragment::class)
class ReviewActivityResultFragment : Hilt_ReviewActivityResultFragment(R.layout.fragment_review_activity_result) {
    internal val binding by viewBinding(FragmentReviewActivityResultBinding::bind)
    internal val viewModel: ReviewActivityResultViewModel by viewModels(FragmentOwnerProvider(this))
    internal val resultViewModel: ReviewActivityResultViewModel get() = viewModel

    /** The review session that shows this page. */
    internal val reviewViewModel: ReviewViewModel by viewModels(OwnerSupplierViewModelStoreProvider { requireParentFragment() })
    internal val sharedViewModel: ReviewViewModel get() = reviewViewModel
    internal val tagsAdapter = TagsAdapter()

    @Inject
    lateinit var settingsStore: ReviewStore
    /**
     * Lazy, so the store is read only after injection has filled settingsStore. Reading a lateinit
     * property earlier would throw.
     */
    internal val resultFlags by lazy { ReviewResultFlags(settingsStore) }

    @Inject
    lateinit var analyticsReporter: AnalyticsTracker
    internal val crashReporter: (Throwable) -> Unit = { Log.e("ReviewResult", "The result couldn't be shown", it) }
    /**
     * requireView throws if no view exists, so this may only be called while the view is alive.
     */
    internal val inAppNotifier: (String) -> Unit = { showSnackbar(requireView(), it) }

    /** Whether the card was due before today. */
    internal val lessonEvaluator: (TagsResult) -> Boolean = { result ->
        result.metadata?.take(10)?.let { runCatching { LocalDate.parse(it) < LocalDate.now() }.getOrNull() } == true
    }

    /** The card's transliteration, as the back's script setting picks it. */
    internal val lessonUtils: suspend (TagsResult) -> String? = { viewModel.backTransliteration(it) }

    internal fun reviewCanExpireAlert() {
        showSnackbar(requireView(), getString(R.string.review_can_expire))
    }

    override fun onViewCreated(view: View) {
        FragmentHelper.prepareFragment(this)
        binding.hintView.layoutManager = LinearLayoutManager(requireContext())
        binding.hintView.adapter = tagsAdapter
        val id = arguments?.getString("currentCard")
        // Prefers the card whose id matches the "currentCard" argument and whose mode is the
        // session's current mode. With no such card, or no argument, it falls back to the
        // session's current card.
        val item = reviewViewModel.cards.value.firstOrNull { it.id == id && it.mode == reviewViewModel.currentCard()?.mode }
            ?: reviewViewModel.currentCard()
        // With no card at all, the page behaves as a plain flashcard.
        val mode = item?.mode ?: ReviewMode.Flashcards
        // Copies the session's language settings, so that autoplay later speaks in the session's
        // language code.
        viewModel.languageSettings = reviewViewModel.languageSettings
        resultViewModel.progressToggle.observe(viewLifecycleOwner) {
            // Each emission flips the view, so whether it shows depends on how many toggles have
            // arrived, not on the value sent.
            binding.progressView.isVisible = !binding.progressView.isVisible
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // These collectors are cancelled when the view stops and started again when it starts,
            // so nothing updates a stopped view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { collectReviewResult(mode, ReviewActivityResult.None, "Review flashcard back") }
                launch { collectBooleanFlag() }
                launch { collectStrings() }
                launch { collectTags() }
                launch { collectUnitEvent() }
                launch { collectTransliterations() }
                launch {
                    // The card as the session has it: a new status shows at once.
                    combine(reviewViewModel.cards, resultFlags.tagsShown, resultFlags.reverseTagsShown) { cards, tags, reverseTags ->
                        cards.firstOrNull { it.id == item?.id && it.mode == mode }?.let {
                            // Picks the tag setting for the card's mode. Because combine re-runs
                            // on any input, a change to either tag setting shows the card again.
                            viewModel.showCard(it, if (mode == ReviewMode.ReverseFlashcards) reverseTags else tags)
                        }
                    }.collect {}
                }
            }
        }
    }
}
