/*
 * Shows the notification preferences as a list under a toolbar whose back arrow navigates up. Each
 * toggle in the list is passed to the view model to be saved. While the view is at least started,
 * the fragment collects two flows from the view model. Item lists are submitted to the adapter,
 * and each save failure makes the adapter redraw every row from the list it already holds.
 */
package com.torritra.feature.settings.notifications

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torritra.core.ui.BaseFragment
import com.torritra.feature.settings.R
import com.torritra.feature.settings.databinding.FragmentNotificationsSettingsBinding
import com.torritra.core.ui.SpaceItemDecoration as ListItemDecoration
import com.torritra.core.ui.FragmentHelper
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.getColorFromAttr
import com.torritra.core.ui.viewBinding

@AndroidEntryPoint(BaseFragment::class)
internal class NotificationsSettingsFragment : Hilt_NotificationsSettingsFragment(R.layout.fragment_notifications_settings) {
    private val viewModel by viewModels<NotificationsSettingsViewModel>()
    private val binding by viewBinding(FragmentNotificationsSettingsBinding::bind)
    /**
     * Assigned in onViewCreated before the collectors start, so the flows never reach it
     * uninitialised.
     */
    private lateinit var notificationsSettingsAdapter: NotificationsSettingsAdapter

    override fun onViewCreated(view: View) {
        FragmentHelper.setup(this)
        // Keep the content clear of the system bars
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only bottom padding is applied, so the last rows stay above the navigation bar; the
            // insets are returned unconsumed so child views still receive them.
            v.updatePadding(bottom = systemBarInsets.bottom)
            insets
        }
        with(binding) {
            toolbar.title = getString(R.string.settings_notifications)
            val drawableEnd =
                requireContext().getDrawable(R.drawable.ic_round_arrow_back_24)
            with(toolbar) {
                navigationIcon = drawableEnd
                setNavigationIconTint(
                    requireContext().getColorFromAttr(com.torritra.core.ui.R.attr.primaryTextColor)
                )
                setNavigationOnClickListener {
                    findNavController().navigateUp()
                }
            }

            val layoutManager = LinearLayoutManager(requireContext())
            with(recyclerView) {
                this.layoutManager = layoutManager
                addItemDecoration(ListItemDecoration(5))
                // Every toggle forwards its group, preference and new enabled state unchanged to
                // the view model.
                notificationsSettingsAdapter = NotificationsSettingsAdapter {
                    viewModel.saveNotificationPreference(it.group, it.preference, it.isEnabled)
                }
                adapter = notificationsSettingsAdapter
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Tied to the view's lifecycle, so both collectors stop when the view stops and start
            // again fresh on each return to STARTED.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // collectLatest cancels a pending submit when a newer list arrives.
                    viewModel.adapterItems.collectLatest { items ->
                        notificationsSettingsAdapter.submitList(items)
                    }
                }
                // After a failed save, every row is rebound from the adapter's current list.
                launch { viewModel.saveFailed.collect { notificationsSettingsAdapter.notifyDataSetChanged() } }
            }
        }
    }
}
