/*
 * Handles the buy-lesson prompt's confirm click by passing its stored lesson id and price to the
 * fragment's view model.
 */
package com.torritra.feature.collections

import android.content.DialogInterface

class BuyLessonListener(
    private val fragment: CollectionFragment,
    private val price: Int,
    private val lessonId: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        with(fragment) {
            viewModel.buyLessonFor(lessonId, price)
        }
    }
}
