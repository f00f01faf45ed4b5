/*
 * Binds the view model's selected language to the library header. Each emission sets the language
 * label and loads a matching flag image. Because it uses collectLatest, a newer emission cancels
 * work still running for the previous one.
 */
package com.torritra.feature.library

import com.torritra.core.model.LanguageLearn
import kotlinx.coroutines.flow.collectLatest
import com.torritra.core.common.util.LanguageUtils.displayName as languageDisplayName
import com.torritra.core.ui.ViewUtils

suspend fun LibraryFragment.collectLanguage() {
    viewModel.selectedLanguage
        .collectLatest {
            // A null selection leaves the label and flag showing whatever they were last set to.
            if (it != null) {
                val code = it.code
                binding.languageName.text = languageDisplayName(requireContext(), code)
                val flag = binding.languageFlag
                // Traditional Chinese uses its own flag resource suffix.
                val flagCode = if (code == LanguageLearn.ChineseTraditional.code) "zh_t" else code
                val identifier = flag.context.resources
                    .getIdentifier("ic_flag_$flagCode", "drawable", flag.context.packageName)
                // getIdentifier returns 0 when no drawable has that name, so a code without its
                // own flag gets the fixed fallback value below.
                if (identifier != 0) {
                    ViewUtils.loadImage(flag, identifier, 1.0f, 12)
                } else {
                    ViewUtils.loadImage(flag, 2131231276, 1.0f, 12)
                }
            }
        }
}
