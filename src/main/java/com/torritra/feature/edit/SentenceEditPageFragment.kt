/*
 * Shows the view model's sentence pages in a spaced vertical list and builds an adapter of sorted
 * language names from its locales. Both flows are collected only while the view is at least
 * started. The view model's audio player is released when the view is destroyed.
 */
package com.torritra.feature.edit

import android.view.View
import android.widget.ArrayAdapter
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.torritra.core.ui.BaseFragment
import com.torritra.feature.edit.databinding.FragmentLessonEditSentenceBinding
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.convertDpToPixel
import com.torritra.core.ui.viewBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.common.util.LanguageUtils
import com.torritra.core.ui.SpaceItemDecoration as SpacingItemDecoration

@AndroidEntryPoint(BaseFragment::class)
class SentenceEditPageFragment : Hilt_SentenceEditPageFragment(R.layout.fragment_lesson_edit_sentence) {
    private val viewModel by viewModels<SentenceEditPageViewModel>({ this })
    private val binding by viewBinding(FragmentLessonEditSentenceBinding::bind)
    private lateinit var adapter: SentenceEditPageAdapter
    private lateinit var localesAdapter: ArrayAdapter<String>

    override fun onViewCreated(view: View) {
        binding.recyclerViewSentences.itemAnimator?.changeDuration = 0
        // With no item animator, submitted list changes appear without animation.
        binding.recyclerViewSentences.itemAnimator = null
        binding.recyclerViewSentences.layoutManager = LinearLayoutManager(requireContext())
        // Converts 16 dp to whole pixels for the current display before passing it to the spacing
        // decoration.
        binding.recyclerViewSentences.addItemDecoration(
            SpacingItemDecoration(requireContext().convertDpToPixel(16).toInt())
        )
        val callbacks = SentenceEditCallbacks(this)
        adapter = SentenceEditPageAdapter(callbacks)
        binding.recyclerViewSentences.adapter = adapter
        binding.recyclerViewSentences.addOnScrollListener(ScrollListener(this@SentenceEditPageFragment))

        viewLifecycleOwner.lifecycleScope.launch {
            // Cancels both collectors when the view drops below STARTED and restarts them on
            // return, so neither adapter is updated while the view is stopped.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Runs in its own child coroutine because collectLatest suspends while the flow is
                // active, so collecting pages inline would stop the locales collection below from
                // ever starting.
                launch { viewModel.pages.collectLatest { adapter.submitList(it) } }
                viewModel.locales.collectLatest {
                    // A null emission keeps whatever adapter already exists.
                    if (it != null) {
                        // Each non-null emission builds a fresh adapter, so names never accumulate
                        // across emissions.
                        localesAdapter = ArrayAdapter(
                            requireContext(),
                            android.R.layout.simple_list_item_1
                        )
                        val contentLanguages = mutableListOf<String>()
                        it.forEach { locale ->
                            contentLanguages.add(LanguageUtils.displayName(requireContext(), locale.code))
                        }
                        // Plain String.compareTo is case-sensitive and orders by character code,
                        // so "Zulu" sorts before "afrikaans".
                        contentLanguages.sortWith { first, second -> first.compareTo(second) }
                        localesAdapter.addAll(contentLanguages)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ties the player's release to the view's lifetime rather than the view model's.
        viewModel.audioPlayer.release()
    }

    companion object
}
