/*
 * Shows a list of search filter items from SearchFilterViewModel and mirrors its loading flag on
 * an indicator. While the view is at least STARTED, three collectors run side by side: items go to
 * the adapter, a true enabled value asks the parent fragment's SettingUpdate view model to
 * refresh, and loading toggles the indicator. Tapping the root layout navigates up.
 */
package com.torritra.feature.settings.search

import com.torritra.core.ui.DividerDecoration as DrawableItemDecoration
import com.torritra.core.ui.BaseFragment
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torritra.feature.settings.R
import com.torritra.feature.settings.databinding.FragmentSearchFilterSelectionBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.gone
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
class SearchFilterSelectionFragment : Hilt_SearchFilterSelectionFragment(R.layout.fragment_search_filter_selection) {
    private val binding by viewBinding(FragmentSearchFilterSelectionBinding::bind)
    internal val filterViewModel by viewModels<SearchFilterViewModel>()
    /**
     * Scoped to the parent fragment, so this instance is shared with it; requireParentFragment
     * throws if this fragment is not hosted as a child.
     */
    private val parentViewModel by viewModels<SettingUpdate>(
        { requireParentFragment() }
    )

    override fun onViewCreated(view: View) {
        hideKeyboard()

        binding.layout.setOnClickListener {
            findNavController().navigateUp()
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val divider = requireContext().getDrawable(R.drawable.divider_primary)
        binding.recyclerView.addItemDecoration(DrawableItemDecoration(divider, 0))
        val adapter = SearchFilterSelectionAdapter(PageAdapter(this))
        binding.recyclerView.adapter = adapter
        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors are cancelled when the view drops below STARTED and relaunched on
            // restart, so the binding is only touched while the view is visible.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    filterViewModel.items.collectLatest { state ->
                        adapter.submitList(state)
                    }
                }
                launch {
                    // Only a true value triggers a refresh, once per value the collector receives;
                    // false values are ignored.
                    filterViewModel.enabled.collectLatest { state ->
                        if (state) {
                            parentViewModel.refresh()
                        }
                    }
                }
                launch {
                    // True shows the indicator and false hides it, so the indicator always follows
                    // the latest loading value.
                    filterViewModel.loading.collectLatest { state ->
                        if (state) {
                            binding.indicator.show()
                        } else {
                            binding.indicator.gone()
                        }
                    }
                }
            }
        }
    }
}
