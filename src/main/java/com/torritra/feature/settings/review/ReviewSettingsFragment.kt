/*
 * Shows a list of settings in a bottom sheet dialog stretched to the screen height and keeps it in
 * step with ReviewSettingsViewModel. onViewCreated sizes the sheet, marks the screen visible, sets
 * up the toolbar, list and adapter, and then collects the view model's flows while the view is at
 * least STARTED. Those flows carry the settings list, key events that force a redraw, the title
 * resource and requests for a reset confirmation dialog. The navigation argument viewKey decides
 * whether onDestroy marks the screen hidden again.
 */
package com.torritra.feature.settings.review

import com.torritra.core.analytics.AnalyticsTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torritra.feature.settings.R
import com.torritra.feature.settings.SettingsAdapter
import com.torritra.feature.settings.ViewKeys
import com.torritra.feature.settings.databinding.FragmentReviewSettingsBinding
import com.torritra.core.ui.dpToPx
import com.torritra.core.ui.getThemeColor
import com.torritra.core.ui.setHeight
import com.torritra.core.ui.showDialog
import com.torritra.core.ui.viewBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import com.torritra.core.ui.NavigationClickListener
import com.torritra.feature.settings.review.ReviewSettingsFragmentArgs as ReviewSettingsArgs
import com.torritra.core.ui.SpaceItemDecoration as SpacingItemDecoration

/**
 * Hilt generates Hilt_ReviewSettingsFragment as a subclass of the BaseFragment named here, which
 * is why the class extends the generated type.
 */
@AndroidEntryPoint(BaseFragment::class)
class ReviewSettingsFragment : Hilt_ReviewSettingsFragment() {
    private val binding by viewBinding(FragmentReviewSettingsBinding::bind)
    private val viewModel by viewModels<ReviewSettingsViewModel>()
    /**
     * Read from the fragment's arguments; onDestroy uses its viewKey to decide whether to mark the
     * screen hidden.
     */
    private val navArgs by navArgs<ReviewSettingsArgs>()
    lateinit var helper: AnalyticsTracker
    /**
     * Assigned in onViewCreated before any collector starts, so the collectors below can use it
     * without a null check.
     */
    lateinit var settingsAdapter: SettingsAdapter

    override fun getTheme(): Int = R.style.OpenBSDBottomSheetDialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_review_settings, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the ActivitiesSettings entry clears visibility here, while onViewCreated sets it on
        // every entry.
        if (navArgs.viewKey == ViewKeys.ActivitiesSettings) {
            viewModel.setScreenVisible(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Let the bottom sheet take the full screen height
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
            val behavior = BottomSheetBehavior.from(it)
            val displayMetrics = resources.displayMetrics
            // A peek height equal to the screen height makes the sheet show fully expanded as soon
            // as it opens; when dialog is null, none of this sizing runs.
            behavior.peekHeight = displayMetrics.heightPixels
            binding.root.setHeight(displayMetrics.heightPixels)
        }

        viewModel.setScreenVisible(true)

        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        val color = requireContext().getThemeColor(R.attr.colorControlNormal)
        binding.toolbar.setNavigationIconTint(color)
        binding.toolbar.setNavigationOnClickListener(NavigationClickListener(0, this))

        val layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = layoutManager
        // On a screen with density 3.0, 5 dp becomes 15 px of spacing between rows.
        val spacing = requireContext().dpToPx(5).toInt()
        binding.recyclerView.addItemDecoration(SpacingItemDecoration(spacing))

        // A new adapter is built each time the view is created, so it never holds rows from an
        // earlier view.
        settingsAdapter = SettingsAdapter(requireContext(), SettingsActionHandler(this))
        binding.recyclerView.adapter = settingsAdapter

        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors stop when the view drops below STARTED and restart on return, so no UI
            // work runs while the sheet is hidden.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.settings.collectLatest {
                        settingsAdapter.submitList(it)
                    }
                }
                // A refused change sends its key again: the switches are drawn again from what is kept.
                launch { viewModel.viewKeyEvents.collect { settingsAdapter.notifyDataSetChanged() } }
                launch {
                    viewModel.toolbarTitle.collectLatest {
                        // The title flow emits string resource ids, resolved here against the
                        // current configuration.
                        binding.toolbar.title = getString(it)
                    }
                }
                launch {
                    viewModel.showResetStatusConfirmation.collectLatest {
                        // Every emission opens a new confirmation dialog, and both the confirm and
                        // cancel paths hand the same value to resetStatus.
                        showDialog(
                            null,
                            R.string.resetStatisticsWarning,
                            R.string.confirmReset,
                            positiveCallback = {
                                viewModel.resetStatus(it)
                            },
                            cancelCallback = {
                                viewModel.resetStatus(it)
                            },
                        )
                    }
                }
            }
        }
    }
}
