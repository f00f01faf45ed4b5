/*
 * Runs one tutorial lesson inside the reader: it shows an instruction text with bolded parts,
 * lists the lesson's words in a recycler view and wires clicks to listener objects that receive
 * this fragment. Its own view model holds the words, the page and the paused state. A second view
 * model, shared with the hosting reader, supplies the lesson words and receives completion. After
 * the views are set up, coroutines tied to the view lifecycle feed the reader's words into the
 * lesson model, render its tokens, show upgrades on request and remove the fragment once no words
 * remain to complete.
 */
package feature.reader.tutorial

import com.torritra.feature.reader.tutorial.ActionClickListener
import com.torritra.core.ui.BaseFragment
import com.torritra.feature.reader.tutorial.ButtonClickListener
import com.torritra.feature.reader.tutorial.TaskCompleteListener as CompletionHandler
import com.torritra.feature.reader.tutorial.ContinueClickListener
import com.torritra.core.ui.WindowInsetsListener
import com.torritra.feature.reader.tutorial.WordClickListener
import com.torritra.core.datastore.PreferenceStore as TutorialPreferences
import com.torritra.feature.reader.tutorial.WordsAdapter
import com.torritra.core.ui.DividerDecoration
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.highlightParts
import com.torritra.core.ui.UpgradeReason
import com.torritra.feature.reader.R
import com.torritra.feature.reader.ReaderViewModel
import com.torritra.feature.reader.tutorial.LessonMoveKnownViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import com.torritra.core.analytics.AnalyticsTracker
import com.torritra.feature.reader.databinding.FragmentReaderMoveKnownBinding
import com.torritra.core.ui.dp
import com.torritra.core.ui.setupTextView
import com.torritra.core.ui.viewBinding
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseFragment::class)
class LessonMoveKnownFragment : Hilt_LessonMoveKnownFragment(R.layout.fragment_reader_move_known) {

    private val binding: FragmentReaderMoveKnownBinding by viewBinding(FragmentReaderMoveKnownBinding::bind)

    /**
     * Scoped to this fragment through viewModels(), so it lives as long as the fragment itself and
     * not only as long as its current view.
     */
    internal val lessonMoveKnownViewModel: LessonMoveKnownViewModel by viewModels()
    /**
     * Shared with the parent fragment, so completion reaches the reader that hosts this lesson; opened
     * by the navigation (the reader's WordsRequest), with the reader that the navigation shows.
     */
    internal val readerViewModel: ReaderViewModel by viewModels({
        // If the parent is a NavHostFragment, the navigation's primary fragment owns the shared
        // model. When that fragment is null, or the parent is any other kind of fragment, the
        // parent itself is used.
        requireParentFragment().let { (it as? NavHostFragment)?.childFragmentManager?.primaryNavigationFragment ?: it }
    })

    @Inject
    lateinit var preferences: TutorialPreferences

    @Inject
    lateinit var tracker: AnalyticsTracker

    override fun onViewCreated(view: View) {
        ViewCompat
            .setOnApplyWindowInsetsListener(view, WindowInsetsListener(this))
        FragmentHelper.setUpFragment(this)

        // Created before both blocks below because the same instance is attached to the recycler
        // view and later fed by the tokens collector.
        val adapter = WordsAdapter(WordClickListener(this))

        // Set view
        binding.apply {
            // Strip the ** markers and bold the first two marked parts
            val text = getString(R.string.tutorial_3_top)
            val plainText = text.replace("**", "")
            // Example: "a **b** c **d** e" gives afterFirst "b** c **d** e" and afterSecond " c
            // **d** e", so the bold parts are "b" and "d" while plainText is "a b c d e".
            val afterFirst = text.substringAfter("**", text)
            val afterSecond = afterFirst.substringAfter("**", afterFirst)
            val boldParts = arrayOf(
                afterFirst.substringBefore("**"),
                afterSecond.substringAfter("**", afterSecond).substringBefore("**")
            )
            topText.setText(highlightParts(plainText, boldParts), TextView.BufferType.SPANNABLE)
            setupTextView(mainText)
            rootLayout.setOnClickListener(ActionClickListener(0, this@LessonMoveKnownFragment))
            button.setOnClickListener(ButtonClickListener(this@LessonMoveKnownFragment))
            doneButton.setOnClickListener(ContinueClickListener(this@LessonMoveKnownFragment))
        }

        // Setup recycler view
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            val drawable = requireContext().getDrawable(R.drawable.divider)
            addItemDecoration(
                DividerDecoration(
                    drawable,
                    requireContext().dp(16).toInt()
                )
            )
            // The this qualifier selects the RecyclerView property, because inside apply the
            // unqualified name resolves to the local adapter.
            this.adapter = adapter
        }

        // Unpause the tutorial state whenever the view is resumed
        lifecycleScope
            .launch {
                // The block reruns on every resume, so the lesson is unpaused each time the view
                // returns to the foreground. The completion handler attached below runs once this
                // outer coroutine finishes or is cancelled.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    lessonMoveKnownViewModel.setPaused(false)
                }
            }
            .invokeOnCompletion(CompletionHandler(0, this))

        viewLifecycleOwner.lifecycleScope
            .launch {
                // The collectors start each time the view reaches STARTED and are cancelled when
                // it stops, so no UI is touched while the view is stopped. Each runs in its own
                // launch so that one suspended collector does not hold up the others.
                viewLifecycleOwner
                    .repeatOnLifecycle(Lifecycle.State.STARTED) {
                        launch {
                            lessonMoveKnownViewModel.tokens
                                .collectLatest { words ->
                                    adapter.submitList(words)
                                    // Example: with 3 tokens the plural form for quantity 3 is
                                    // chosen and 3 is formatted into it; an empty list uses
                                    // quantity 0.
                                    binding.doneButton.text = resources.getQuantityString(
                                        R.plurals.done_marking_words,
                                        words.size,
                                        words.size
                                    )
                                }
                        }
                        launch {
                            // A null value and a non-empty list both leave the lesson open; only
                            // an empty list ends it.
                            lessonMoveKnownViewModel.wordsToComplete
                                .collectLatest { wordsToComplete ->
                                    if (wordsToComplete?.isEmpty() == true) {
                                        // Only a page of -1 reports completion to the reader; any
                                        // other page just closes the tutorial when the list becomes
                                        // empty.
                                        if (lessonMoveKnownViewModel.page == -1)
                                            readerViewModel.onMoveKnownCompleted()
                                        // Completion is reported before the removal is scheduled,
                                        // and commit() queues the transaction rather than running
                                        // it at once.
                                        parentFragmentManager.beginTransaction().remove(this@LessonMoveKnownFragment).commit()
                                    }
                                }
                        }
                        launch {
                            readerViewModel.lessonWordsFlow
                                .collectLatest {
                                    // The page is read again on each emission, so for any page
                                    // other than -1 the lesson model is given an empty list
                                    // instead of the reader's words.
                                    if (lessonMoveKnownViewModel.page == -1) {
                                        lessonMoveKnownViewModel.setupWords(it)
                                    } else
                                        lessonMoveKnownViewModel.setupWords(emptyList())
                                }
                        }
                        launch {
                            lessonMoveKnownViewModel.upgradeRequests
                                .collectLatest {
                                    // The emitted value is ignored, so every request shows the
                                    // upgrade with the word-limit reason.
                                    lessonMoveKnownViewModel.showUpgrade(UpgradeReason.LIMIT_WORDS)
                                }
                        }
                    }
            }
    }
}
