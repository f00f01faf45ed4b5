/*
 * Shows an editable list of sentences and connects it to two view models. The sentence list,
 * errors and loading state come from one, while the send button and the close-after-send event go
 * through the other. All collection happens only while the view is at least started.
 */
package com.torritra.feature.edit

import com.torritra.core.ui.DividerDecoration as DrawableDivider
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.BaseFragment
import androidx.navigation.fragment.findNavController
import com.torritra.feature.edit.databinding.FragmentLessonEditSentencesBinding
import dagger.hilt.android.AndroidEntryPoint
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.gone
import com.torritra.core.ui.showSnackbar
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
class LessonEditSentencesFragment :
    Hilt_LessonEditSentencesFragment(R.layout.fragment_lesson_edit_sentences) {

    /**
     * The binding is tied to the view, so read it only between view creation and view destruction.
     */
    private val binding by viewBinding(FragmentLessonEditSentencesBinding::bind)
    private val viewModel: LessonEditSentencesViewModel by viewModels()
    private val parentViewModel: LessonEditParentViewModel by viewModels()
    /**
     * Assigned inside onViewCreated before the collectors launch, so submitList never runs against
     * an uninitialized adapter.
     */
    private lateinit var sentencesAdapter: LessonEditSentencesAdapter

    override fun onViewCreated(view: View) {
        FragmentHelper.initialize(this)
        // The click only forwards the request; the screen closes later, when the events flow
        // emits.
        binding.button.setOnClickListener {
            parentViewModel.send()
        }
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(
                DrawableDivider(
                    requireContext().getDrawable(R.drawable.list_divider),
                )
            )
            sentencesAdapter = LessonEditSentencesAdapter(ItemListener(this@LessonEditSentencesFragment))
            adapter = sentencesAdapter
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors are cancelled when the view drops below STARTED and relaunched when
            // it returns, so no UI updates run in the background.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // collectLatest cancels an unfinished handler when a newer list arrives.
                    viewModel.sentences.collectLatest {
                        sentencesAdapter.submitList(it)
                    }
                }
                launch {
                    // Once the edits are sent, the screen closes back to the lesson.
                    parentViewModel.events.collectLatest { findNavController().popBackStack() }
                }
                launch {
                    // Every error shows the same generic message, and the emitted value is
                    // ignored.
                    viewModel.errors.collectLatest { showSnackbar(binding.root, getString(R.string.error_generic)) }
                }
                launch {
                    // A value of true shows the indicator, and false hides it with gone.
                    viewModel.isLoading.collectLatest {
                        if (it) {
                            binding.progressIndicator.show()
                        } else {
                            binding.progressIndicator.gone()
                        }
                    }
                }
            }
        }
    }
}
