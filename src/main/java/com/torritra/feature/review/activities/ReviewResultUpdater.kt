/*
 * Fills the review result screen for one card once its tag data arrives, then shows or hides parts
 * of that screen according to stored per-mode flags. The constructor fixes the review mode, the
 * graded outcome and an optional transliteration text; update then does the work in order: it
 * picks settings keys for the view model, binds text and click listeners, applies visibility
 * flags, styles the outcome label and fills the transliteration line. The flags come from flows on
 * the fragment, so update must run in a coroutine and suspends on each read.
 */
package com.torritra.feature.review.activities

import com.torritra.core.model.settings.ReviewSettingsKeys
import com.torritra.feature.review.R
import com.torritra.feature.review.data.ReviewActivityResult
import com.torritra.feature.review.ReviewMode
import com.torritra.feature.review.TagsResult
import kotlinx.coroutines.flow.first
import com.torritra.core.ui.getThemeColor
import com.torritra.core.ui.hide
import com.torritra.core.ui.show
import java.util.Locale

/**
 * Fills the review result view with the card data and applies the stored
 * display settings of the current review mode.
 */
internal class ReviewResultUpdater(
    private val fragment: ReviewActivityResultFragment,
    private val mode: ReviewMode,
    private val result: ReviewActivityResult,
    private val text: String?,
) {
    /**
     * Returns at once for a null result, leaving the view untouched. Inside this method, the name
     * result means the TagsResult parameter, which hides the constructor's result property.
     */
    suspend fun update(result: TagsResult?) {
        result ?: return
        // Both multiple-choice variants share one settings key, and both dictation variants share
        // another. Any mode not listed falls back to the Flashcards key.
        fragment.viewModel.setReviewSettingsKey(
            when (mode) {
                is ReviewMode.Flashcards -> ReviewSettingsKeys.Flashcards
                is ReviewMode.ReverseFlashcards -> ReviewSettingsKeys.ReverseFlashcards
                is ReviewMode.MultipleChoice -> ReviewSettingsKeys.MultipleChoice
                is ReviewMode.MultipleChoiceAlt -> ReviewSettingsKeys.MultipleChoice
                is ReviewMode.Cloze -> ReviewSettingsKeys.Cloze
                is ReviewMode.Dictation -> ReviewSettingsKeys.Dictation
                is ReviewMode.DictationChoice -> ReviewSettingsKeys.Dictation
                else -> ReviewSettingsKeys.Flashcards
            },
        )
        // Chooses the back-transliteration key the same way, with both dictation modes mapped to
        // the same DictationChoice key and unlisted modes falling back to Flashcards.
        fragment.viewModel.setBackTransliterationKey(
            when (mode) {
                is ReviewMode.Flashcards -> ReviewSettingsKeys.FlashcardsBackTransliteration
                is ReviewMode.ReverseFlashcards -> ReviewSettingsKeys.ReverseFlashcardsBackTransliteration
                is ReviewMode.MultipleChoice -> ReviewSettingsKeys.MultipleChoiceBackTransliteration
                is ReviewMode.MultipleChoiceAlt -> ReviewSettingsKeys.MultipleChoiceBackTransliteration
                is ReviewMode.Cloze -> ReviewSettingsKeys.ClozeBackTransliteration
                is ReviewMode.Dictation -> ReviewSettingsKeys.DictationChoiceBackTransliteration
                is ReviewMode.DictationChoice -> ReviewSettingsKeys.DictationChoiceBackTransliteration
                else -> ReviewSettingsKeys.FlashcardsBackTransliteration
            },
        )
        val binding = fragment.binding
        // The shown text combines the card's tokens, the formatted sentence and its tags.
        binding.textView.text = TokenFormatter.buildText(
            result.tokens,
            TokenFormatter.formatText(result.sentence),
            result.tags,
        )
        binding.translationView.text = result.translation
        binding.audioButton.setOnClickListener(PlayAudioClickListener(fragment, result))
        binding.tokenButton.setOnClickListener(ShowTokenPopupClickListener(fragment, result))
        // Only the two flashcard modes get a toggle listener here; in other modes the button keeps
        // whatever listener it already had.
        if (mode is ReviewMode.Flashcards || mode is ReviewMode.ReverseFlashcards) {
            binding.toggleButton.setOnClickListener(ProgressToggleClickListener(fragment))
        }
        binding.progressView.setData(result.progress, result.progressMax)
        binding.progressView.setOnChangeStatusListener(CardStatusListener(fragment))
        val detail = TimeFormatter.format(result.metadata)
        binding.detailView.text = detail
        // A null comment is passed as an empty string, so the label is always formatted. Whether
        // the context view is visible is decided further down.
        val context = fragment.getString(R.string.label_context).format(result.comment ?: "")
        binding.contextView.text = context

        // Flashcards read the unprefixed flags and reverse flashcards read the reverse-prefixed
        // ones; each first() call takes the flow's current value once, so later changes do not
        // reach this view. The audio button always follows the term flag together with the text
        // view.
        if (mode is ReviewMode.Flashcards) {
            if (fragment.resultFlags.termShown.first()) {
                binding.audioButton.show()
                binding.textView.show()
            } else {
                binding.audioButton.hide()
                binding.textView.hide()
            }
            if (fragment.resultFlags.nextReviewShown.first()) {
                binding.detailView.show()
            } else {
                binding.detailView.hide()
            }
            if (fragment.resultFlags.translationShown.first()) {
                binding.translationView.show()
            } else {
                binding.translationView.hide()
            }
            if (fragment.resultFlags.statusShown.first()) {
                binding.statusView.show()
            } else {
                binding.statusView.hide()
            }
            if (fragment.resultFlags.statusShown.first()) {
                binding.statusView.show()
            } else {
                binding.statusView.hide()
            }
            // Context shows only when the flag is on and the comment has visible text; a comment
            // of only spaces keeps it hidden even with the flag set.
            if (fragment.resultFlags.phraseShown.first() && !result.comment.isNullOrBlank()) {
                binding.contextView.show()
            } else {
                binding.contextView.hide()
            }
            if (fragment.resultFlags.tagsShown.first()) {
                binding.hintView.show()
            } else {
                binding.hintView.hide()
            }
        } else if (mode is ReviewMode.ReverseFlashcards) {
            if (fragment.resultFlags.reverseTermShown.first()) {
                binding.audioButton.show()
                binding.textView.show()
            } else {
                binding.audioButton.hide()
                binding.textView.hide()
            }
            if (fragment.resultFlags.reverseNextReviewShown.first()) {
                binding.detailView.show()
            } else {
                binding.detailView.hide()
            }
            if (fragment.resultFlags.reverseTranslationShown.first()) {
                binding.translationView.show()
            } else {
                binding.translationView.hide()
            }
            if (fragment.resultFlags.reverseStatusShown.first()) {
                binding.statusView.show()
            } else {
                binding.statusView.hide()
            }

            if (fragment.resultFlags.reversePhraseShown.first() && !result.comment.isNullOrBlank()) {
                binding.contextView.show()
            } else {
                binding.contextView.hide()
            }
            if (fragment.resultFlags.reverseTagsShown.first()) {
                binding.hintView.show()
            } else {
                binding.hintView.hide()
            }
        } else {
            // In every other mode, only the status view is forced visible; the remaining views
            // keep their earlier visibility.
            binding.statusView.show()
        }

        // this.result is the constructor's graded outcome, not the TagsResult parameter. Each
        // graded outcome shows the result view with its own label and a color taken from the theme
        // attribute, while None hides the view.
        when (this.result) {
            ReviewActivityResult.Correct -> {
                binding.resultView.show()
                binding.resultView.text = fragment.getString(R.string.label_correct)
                binding.resultView.setTextColor(
                    fragment.requireContext().getThemeColor(R.attr.colorValidText),
                )
            }
            ReviewActivityResult.Incorrect -> {
                binding.resultView.show()
                binding.resultView.text = fragment.getString(R.string.label_incorrect)
                binding.resultView.setTextColor(
                    fragment.requireContext().getThemeColor(R.attr.colorErrorText),
                )
            }
            ReviewActivityResult.Almost -> {
                binding.resultView.show()
                binding.resultView.text = fragment.getString(R.string.label_almost)
                binding.resultView.setTextColor(
                    fragment.requireContext().getThemeColor(R.attr.colorAlmostText),
                )
            }
            ReviewActivityResult.None -> {
                binding.resultView.hide()
            }
        }

        // A null or empty text hides the transliteration line. Otherwise the line is the localized
        // label followed by ": " and the text, formatted with the default locale; for example, a
        // label "Translit" and the text "abc" give "Translit: abc".
        if (text.isNullOrEmpty()) {
            binding.sourceTextView.hide()
        } else {
            binding.sourceTextView.show()
            val label = String.format(
                Locale.getDefault(),
                fragment.getString(R.string.label_transliteration) + ": %s",
                text,
            )
            binding.sourceTextView.text = label
        }
    }
}
