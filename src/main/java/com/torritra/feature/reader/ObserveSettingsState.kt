/*
 * Renders each settings-selection state into the lesson menu's icon and message, and into the
 * action button. Every emission first resets the menu icon to the loading drawable and rebinds the
 * button's click to onMenuButtonClick. The branch for the state then overwrites what it needs. The
 * button is shown, and its texts set, only while the menu isn't locked. Error hides the button,
 * and Closed hides only the menu footer, leaving the message and button as earlier states left
 * them.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.ui.ViewUtils

internal suspend fun ReaderFragment.observeSettingsState() {
    viewModel.settingsState.collectLatest { state ->
        viewLessonMenuBinding.icon.setImageResource(R.drawable.ic_loading)
        binding.actionButton.setOnClickListener {
            this@observeSettingsState.viewModel.onMenuButtonClick()
        }

        when (state) {
            SettingsSelectionViewModel.Loading -> {
                viewLessonMenuBinding.message.text = getString(R.string.web_content_loading)
                if (!viewModel.isMenuLocked()) {
                    ViewUtils.show(binding.actionButton)
                    binding.actionIcon.setImageResource(R.drawable.ic_loading)
                    binding.actionTitle.text = getString(R.string.web_content_loading)
                    binding.actionSubtitle.text = getString(R.string.web_tap_to_cancel)
                }
            }

            SettingsSelectionViewModel.Error -> {
                viewLessonMenuBinding.message.text = getString(R.string.web_error)
                // Hidden whether or not the menu is locked.
                ViewUtils.hide(binding.actionButton)
            }

            is SettingsSelectionViewModel.Done -> {
                // Replaces the loading icon that was set at the top of every emission.
                viewLessonMenuBinding.icon.setImageResource(R.drawable.ic_check)
                viewLessonMenuBinding.message.text = getString(R.string.web_your_lesson_is_ready)
                // While the menu is locked, the button keeps whatever visibility and texts it had
                // before.
                if (!viewModel.isMenuLocked()) {
                    ViewUtils.show(binding.actionButton)
                    binding.actionIcon.setImageResource(R.drawable.ic_check)
                    binding.actionTitle.text = getString(R.string.web_read)
                    binding.actionSubtitle.text = getString(R.string.web_tap_to_cancel)
                }
            }

            is SettingsSelectionViewModel.Empty -> {
                viewLessonMenuBinding.message.text = getString(R.string.web_empty_selection)
                if (!viewModel.isMenuLocked()) {
                    ViewUtils.show(binding.actionButton)
                    // Empty keeps the loading icon on the button, unlike Done, which shows the
                    // check.
                    binding.actionIcon.setImageResource(R.drawable.ic_loading)
                    binding.actionTitle.text = getString(R.string.web_lesson_empty_title)
                    binding.actionSubtitle.text = getString(R.string.web_tap_to_cancel)
                }
            }

            SettingsSelectionViewModel.Closed -> {
                ViewUtils.hide(viewLessonMenuBinding.footer)
            }
        }
    }
}
