/*
 * Shows a dialog each time the view model reports that there are not enough points. The dialog
 * offers to open the points settings or to dismiss.
 */
package com.torritra.feature.collections

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionFragment.observeNotEnoughPoints() {
    viewModel.notEnoughPointsPrompt.collectLatest {
        val (price, points, invalidSession) = it
        MaterialAlertDialogBuilder(requireContext()).apply {
            // An invalid session switches both the title and the message to the validation texts;
            // otherwise the collections texts are used.
            val dialogTitleRes = if (invalidSession) R.string.common_validation else R.string.common_collections
            val dialogTextRes = if (invalidSession) R.string.points_invalid_session_text else R.string.lesson_menu_no_lessons_no_point_text
            setTitle(getString(dialogTitleRes))
            // Price and points fill the chosen message's format arguments in that order, using the
            // device locale.
            setMessage(String.format(Locale.getDefault(), getString(dialogTextRes), price, points))
            // The settings button makes OpenPointsSettingsListener emit a points-settings URL.
            setPositiveButton(getString(R.string.common_points_settings), OpenPointsSettingsListener(this@observeNotEnoughPoints))
            setNegativeButton(getString(R.string.common_points_settings_dismiss), PointsCancelListener)
        }.show()
    }
}
