package com.torritra.core.ui

import android.content.Context
import com.torritra.R
import com.torritra.core.model.onboarding.TooltipStep

/** What a tooltip says: its [text], and the [words] in it that it sets apart. */
data class TooltipContent(
    val text: String,
    val words: List<String>,
)

/** A tutorial tooltip to show: its [step] and what it says. */
data class TooltipData(
    val step: TooltipStep,
    val data: TooltipContent,
)

/** What the tooltip of this step says; the texts are the same for every [languageCode]. */
fun TooltipStep.create(context: Context, languageCode: String): TooltipContent {
    val text = when (this) {
        TooltipStep.ChooseFirstLesson -> R.string.tooltip_choose_first_lesson
        TooltipStep.TapBlueWord -> R.string.tooltip_tap_blue_word
        TooltipStep.TapSecondBlueWord, TooltipStep.TapThirdBlueWord -> R.string.tooltip_tap_next_blue_word
        TooltipStep.TapTranslation -> R.string.tooltip_tap_translation
        TooltipStep.DoYouKnowThisWord -> R.string.tooltip_do_you_know_this_word
        TooltipStep.UpdateStatusHighlight -> R.string.tooltip_update_status
        TooltipStep.TorriTraExpanded -> R.string.tooltip_torritra_expanded
        TooltipStep.TorriTraSwipeUpHighlight -> R.string.tooltip_torritra_swipe_up
        TooltipStep.FirstTorriTra -> R.string.tooltip_first_torritra
        TooltipStep.SentenceModeAudio -> R.string.tooltip_sentence_mode_audio
        TooltipStep.SentenceModeHighlight -> R.string.tooltip_sentence_mode
        TooltipStep.PlayAudioHighlight -> R.string.tooltip_play_audio
        TooltipStep.SwipePageHighlight -> R.string.tooltip_swipe_page
        TooltipStep.ReviewMenuHighlight, TooltipStep.ReviewMenu -> R.string.tooltip_review_menu
        TooltipStep.MoveToKnown -> R.string.tooltip_move_to_known
        TooltipStep.Finished -> R.string.tooltip_finished
    }
    return TooltipContent(text = context.getString(text), words = emptyList())
}
