/*
 * Forwards a toggle of a compound button to the reader view model's move-blue-words-to-known
 * setting.
 */
package com.torritra.feature.reader

import android.widget.CompoundButton

class MoveBlueWordsCheckListener(private val fragment: ReaderFragment) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only changes arriving while the button reports being pressed reach the view model, so a
        // null button or unpressed state is ignored.
        if (buttonView?.isPressed == true) {
            val viewModel = fragment.viewModel
            viewModel.setMoveBlueWordsToKnown(isChecked)
        }
    }
}
