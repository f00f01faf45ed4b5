/*
 * Collects buy-lesson prompts from the view model and shows a confirmation dialog for each one.
 * The dialog's buy button hands the lesson and price to BuyLessonListener, and its cancel button
 * only closes the dialog.
 */
package com.torritra.feature.collections

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CollectionFragment.observeBuyLesson() {
    viewModel.buyLessonPrompt.collectLatest {
        // Destructuring relies on component order: price, then points, then lesson id. Price and
        // points fill the message's format arguments in that order.
        val (price, points, lesson) = it
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.common_collections))
            .setMessage(String.format(Locale.getDefault(), getString(R.string.lesson_menu_text), price, points))
            .setPositiveButton(getString(R.string.common_buy_lesson), BuyLessonListener(this@observeBuyLesson, price, lesson))
            .setNegativeButton(getString(R.string.common_cancel), BuyCancelListener)
            .show()
    }
}
