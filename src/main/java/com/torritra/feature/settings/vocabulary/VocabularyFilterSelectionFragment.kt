/*
 * Shows a list of vocabulary filter choices driven by this screen's own view model, and reports
 * completion to a view model shared with the parent fragment. Items, loading state, clear-button
 * visibility and a close signal flow from the view model into the views, while toolbar and clear
 * taps flow back. The shared view model comes from the parent fragment, so this fragment must be
 * hosted as a child fragment.
 */
package com.torritra.feature.settings.vocabulary

import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torritra.feature.settings.R
import com.torritra.feature.settings.databinding.FragmentVocabularyFilterSelectionBinding
import com.torritra.core.ui.FragmentHelper.setUpFragment
import com.torritra.core.ui.hide as hideView
import com.torritra.core.ui.viewBinding
import com.torritra.core.ui.BaseFragment as BaseFilterFragment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.DividerDecoration as ListDividerDecoration

@AndroidEntryPoint(BaseFilterFragment::class)
class VocabularyFilterSelectionFragment : Hilt_VocabularyFilterSelectionFragment(R.layout.fragment_vocabulary_filter_selection) {

    private val binding by viewBinding(FragmentVocabularyFilterSelectionBinding::bind)

    private val viewModel: VocabularyFilterSelectionViewModel by viewModels()

    /**
     * Scoped to the parent fragment so both fragments see one instance; requireParentFragment
     * throws if there is no parent.
     */
    private val sharedViewModel: VocabularyFilterViewModel by viewModels(ownerProducer = { requireParentFragment() })

    override fun onViewCreated(view: View) {
        setUpFragment(this)
        binding.viewToolbar.setOnClickListener {
            findNavController().popBackStack()
        }
        binding.btnClear.setOnClickListener {
            viewModel.clearSelection()
        }
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(
                ListDividerDecoration(requireContext().getDrawable(R.drawable.divider_list_item), 0),
            )
        }
        // The adapter gets the same view model instance whose items flow fills it.
        val adapter = VocabularyFilterSelectionAdapter(viewModel)
        binding.recyclerView.adapter = adapter
        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors run only while the view is at least STARTED and restart on each return,
            // so views are never updated while stopped.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.items.collectLatest { list ->
                        adapter.submitList(list)
                    }
                }
                launch {
                    // Only a true value ends the selection; false is ignored.
                    viewModel.shouldClose.collectLatest { shouldDismiss ->
                        if (shouldDismiss) {
                            sharedViewModel.onSelectionDone()
                        }
                    }
                }
                launch {
                    viewModel.loading.collectLatest { showLoading ->
                        if (showLoading) binding.viewLoading.show() else binding.viewLoading.hideView()
                    }
                }
                launch {
                    viewModel.showClearButton.collectLatest { showButton ->
                        binding.btnClear.visibility = if (showButton) View.VISIBLE else View.INVISIBLE
                    }
                }
            }
        }
    }
}
