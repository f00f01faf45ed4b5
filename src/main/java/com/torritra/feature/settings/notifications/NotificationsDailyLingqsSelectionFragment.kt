/*
 * Shows a list of daily reminder count choices, saves the one the user taps, and asks the parent
 * screen's settings to reload after a change. A tap in the adapter calls the local view model.
 * That view model publishes the list back to the adapter through selectionItems. It also sets a
 * hasChanges flag, which triggers a refresh on the settings view model shared with the parent
 * fragment.
 */
package com.torritra.feature.settings.notifications

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torritra.feature.settings.R
import com.torritra.feature.settings.databinding.FragmentNotificationsDailyTorritraSelectionBinding
import com.torritra.core.ui.viewBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.torritra.core.ui.BaseFragment
import settings.LingqsSelectionAdapter
import settings.NotificationSettingsViewModel
import com.torritra.core.ui.DividerDecoration as DrawableDividerDecoration
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torritra.core.data.repository.LanguageRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import com.torritra.core.ui.FragmentHelper

@AndroidEntryPoint(BaseFragment::class)
class NotificationsDailyLingqsSelectionFragment :
    Hilt_NotificationsDailyLingqsSelectionFragment(R.layout.fragment_notifications_daily_torritra_selection) {
    private val binding by viewBinding(FragmentNotificationsDailyTorritraSelectionBinding::bind)
    @Inject lateinit var languageRepository: LanguageRepository
    // The language's code is the "code" argument; the choices are the daily reminders' counts.
    private val viewModel: NotificationsDailyLingqsSelectionViewModel by viewModels {
        viewModelFactory {
            initializer {
                NotificationsDailyLingqsSelectionViewModel(
                    languageRepository, requireArguments().getString("code").orEmpty(), resources.getStringArray(R.array.notifications_daily_reminders),
                )
            }
        }
    }
    /**
     * This is scoped to the parent fragment, so it is the same instance the parent uses;
     * requireParentFragment throws if this fragment is not nested in another fragment.
     */
    private val settingsViewModel: NotificationSettingsViewModel by viewModels(ownerProducer = {
        requireParentFragment()
    })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        FragmentHelper.setup(this)
        // Tapping this layout leaves the screen by navigating up one destination.
        binding.linearLayout.setOnClickListener {
            findNavController().navigateUp()
        }
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(
                DrawableDividerDecoration(requireContext().getDrawable(R.drawable.list_divider), 0)
            )
        }
        val adapter = LingqsSelectionAdapter {
            // The tapped item's value is converted with toInt before it is saved.
            viewModel.updateUpdateRepetitionLingqs(it.value.toInt())
        }
        binding.recyclerView.adapter = adapter
        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors are cancelled when the view stops and restarted when it starts again,
            // and they end with the view rather than the fragment.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.selectionItems.collectLatest { list ->
                        adapter.submitList(list)
                    }
                }
                launch {
                    // Refresh the shared notification settings once the selection has changed
                    viewModel.hasChanges.collectLatest { hasChanges ->
                        if (hasChanges) {
                            settingsViewModel.refreshSettings()
                        }
                    }
                }
            }
        }
    }
}
