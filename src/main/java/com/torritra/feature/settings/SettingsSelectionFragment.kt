/*
 * Shows a bottom-sheet-themed list of settings choices whose title and rows come from a view
 * model. Once the view exists, onViewCreated sets up the list and attaches an adapter whose
 * listener is handed this fragment. It then collects two view-model flows while the view is at
 * least STARTED, writing each title into the header and submitting each list to the adapter.
 */
package com.torritra.feature.settings

import com.torritra.core.ui.DividerDecoration as DrawableItemDecoration
import com.torritra.core.ui.BaseFragment
import com.torritra.feature.settings.databinding.FragmentSettingsSelectionBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.uiModeIsNight
import com.torritra.core.ui.viewBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class SettingsSelectionFragment : Hilt_SettingsSelectionFragment() {

    private val viewModel: SettingsSelectionViewModel by viewModels()

    val binding: FragmentSettingsSelectionBinding by viewBinding(FragmentSettingsSelectionBinding::bind)

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_settings_selection, container, false)
    }

    override fun onViewCreated(view: View) {
        // Night mode swaps in the night surface background; otherwise the layout's own background
        // stays.
        if (requireContext().uiModeIsNight) {
            binding.root.setBackgroundResource(R.drawable.surface_night)
        }
        // Without an item animator, submitted list changes are drawn without change animations.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.run {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(DrawableItemDecoration(requireContext().getDrawable(R.drawable.divider_library), 0))
        }
        // The listener gets this fragment, so row events are routed back to it.
        val adapter = SettingsSelectionAdapter(SettingsSelectionListener(this))
        binding.recyclerView.adapter = adapter

        // The scope is tied to the view, not the fragment, so collection stops when the view is
        // destroyed; repeatOnLifecycle cancels both collectors below STARTED and restarts them on
        // return.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each flow gets its own child coroutine because collecting suspends, so one
                // collector would block the other.
                launch {
                    viewModel.titleResId.collectLatest { resId ->
                        binding.titleText.text = getString(resId)
                    }
                }
                launch {
                    viewModel.items.collectLatest { items ->
                        adapter.submitList(items)
                    }
                }
            }
        }
    }
}
