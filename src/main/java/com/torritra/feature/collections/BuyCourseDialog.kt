/*
 * Shows a purchase confirmation dialog for a course. The triple supplies the lesson count, the
 * cost and the course id. Confirming calls viewModel.buy with the id and cost, and cancelling does
 * nothing.
 */
package com.torritra.feature.collections

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale

fun CollectionFragment.showBuyCourseDialog(
    details: Triple<Int, Int, Int>,
) {
    val lessonsNumber = details.first
    val coursesCost = details.second
    val id = details.third
    val b = MaterialAlertDialogBuilder(requireContext())
        .also { b ->
            b.setTitle(getString(R.string.courses_buy_course_dialog_title))
        }
    // The lesson count fills the first format argument and the cost fills the second, formatted
    // with the device's default locale.
    val msg =
        String.format(
            Locale.getDefault(),
            getString(R.string.courses_buy_course_dialog_message_rpt),
            lessonsNumber,
            coursesCost,
        )
    b.setMessage(msg)

    b.setPositiveButton(
        getString(R.string.dialog_purchase),
        { _, _ ->
            viewModel.buy(id, coursesCost)
        },
    )
        .setNegativeButton(
            getString(R.string.dialog_cancel),
            NoOpClickListener,
        )
        .show()
}
