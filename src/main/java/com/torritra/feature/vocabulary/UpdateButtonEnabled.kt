/*
 * Sets the button's enabled state and its background tint: a theme color when it is disabled, and
 * no tint when it is enabled.
 */
package com.torritra.feature.vocabulary

import android.content.res.ColorStateList

import androidx.core.view.ViewCompat

import com.torritra.core.ui.ViewUtils

internal fun VocabularyFragment.updateButtonEnabled(enabled: Boolean) {
    binding().button.setEnabled(enabled)
    if (enabled) {
        // A null tint list removes any disabled tint set earlier.
        binding().button.setBackgroundTintList(null)
    } else {
        // Tints the disabled button with a color from the theme
        val disabledColor = ViewUtils.getThemeColor(requireContext(), 2130968898)
        ViewCompat.setBackgroundTintList(binding().button, ColorStateList.valueOf(disabledColor))
    }
}
