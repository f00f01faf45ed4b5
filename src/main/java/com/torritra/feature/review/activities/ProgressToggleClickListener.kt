/*
 * Each click sets Unit on the result view model's progressToggle, a toggle signal that carries no
 * data.
 */
package com.torritra.feature.review.activities

import android.view.View

class ProgressToggleClickListener(private val fragment: ReviewActivityResultFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.resultViewModel.progressToggle.setValue(Unit)
    }
}
