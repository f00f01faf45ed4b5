/*
 * Fills the popular-meanings locale spinner when more than one locale is available and hides the
 * locale row otherwise. Each locale gets a flag drawable looked up by name and a language-name
 * label. The selection is set to the current locale before the change listener is attached.
 */
package com.torritra.core.token

import com.torritra.core.common.util.LanguageUtils
import com.torritra.core.ui.ViewExtensions
import com.torritra.core.token.FlagSpinnerAdapter

internal class TokenPopularMeaningsBinder(private val fragment: TokenFragment) {
    fun bind(
        triple: Triple<List<String>, List<String>, String>,
    ) {
        val (meanings, locales, locale) = triple
        if (locales.size > 1) {
            ViewExtensions.visible(fragment.binding.layoutLocales)

            // getIdentifier returns 0 when no drawable with that name exists, so a locale without
            // a flag gets id 0.
            val images = locales.map {
                fragment.requireContext().resources.getIdentifier(
                    LanguageUtils.flagResourceName(it),
                    "drawable",
                    fragment.requireContext().packageName
                )
            }

            val labels = locales.map {
                LanguageUtils.languageName(fragment.requireContext(), it)
            }

            val spinnerArrayAdapter = FlagSpinnerAdapter(
                fragment.requireContext(),
                images.toTypedArray(),
                labels,
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            fragment.binding.spinnerLocales.adapter = spinnerArrayAdapter
            fragment.binding.spinnerLocales.setSelection(locales.indexOf(locale))
            // The listener receives locales in the adapter's order, so a spinner position maps
            // back to its locale code.
            fragment.binding.spinnerLocales.onItemSelectedListener =
                TokenLocaleSpinnerListener(fragment, locales)
        } else {
            ViewExtensions.gone(fragment.binding.layoutLocales)
        }
    }
}
