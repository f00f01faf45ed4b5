package com.torritra.feature.edit

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import com.torritra.core.common.util.LanguageUtils

/** What the rows of a sentence's page do, through the page's view model. */
class SentenceEditCallbacks(private val fragment: SentenceEditPageFragment) {
    private val viewModel by fragment.viewModels<SentenceEditPageViewModel>({ fragment })

    fun editSentence(text: String) = viewModel.editSentence(text)
    fun editTranslation(text: String, locale: String) = viewModel.editTranslation(text, locale)
    fun editNotes(notes: String) = viewModel.editNotes(notes)
    fun toggleNotes() = viewModel.toggleNotes()
    fun playAudio() = viewModel.onAudioClicked()
    fun startPlusThree() = viewModel.startPlusThree()
    fun copyPrevious() = viewModel.copyPrevious()

    /** Offers the locales that the sentence has no translation in, and adds the one chosen. */
    fun addLocale() {
        val locales = viewModel.locales.value ?: return
        val context = fragment.requireContext()
        AlertDialog.Builder(context)
            .setItems(locales.map { LanguageUtils.displayName(context, it.code) }.toTypedArray()) { _, which ->
                viewModel.addLocale(locales[which].code)
            }
            .show()
    }
}
