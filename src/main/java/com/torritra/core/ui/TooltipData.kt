package com.torritra.core.ui

import android.content.Context
import android.graphics.Color
import com.torritra.core.model.settings.Theme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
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
    val style: TooltipStyle? = null,
) {
    constructor(tooltipStep: TooltipStep, tooltipStyle: TooltipStyle) : this(tooltipStep, tooltipStyle.content, tooltipStyle)

    /** The library's first lesson tooltip names the step its state and the content its text. */
    constructor(state: TooltipStep, text: TooltipContent) : this(state, text, null)
}

/** How a tooltip looks: what it says, in colours that suit the app's theme. */
data class TooltipStyle(val content: TooltipContent, val textColor: Int, val backgroundColor: Int)

object TooltipFactory {
    /** What the tooltip of [step] says. */
    fun create(step: TooltipStep, context: Context, languageCode: String): TooltipContent = step.create(context, languageCode)

    /** The tooltip of [step] in the colours of the [theme] that the settings keep. */
    suspend fun createStyle(step: TooltipStep, context: Context, theme: Flow<Theme>): TooltipStyle {
        val dark = when (theme.first()) {
            Theme.Dark -> true
            Theme.Light -> false
            Theme.System -> context.uiModeIsNight
        }
        return TooltipStyle(
            step.create(context, ""),
            if (dark) Color.BLACK else Color.WHITE,
            if (dark) Color.WHITE else Color.DKGRAY,
        )
    }
}

/** What the tooltip of this step says, on a phone or a wider screen alike. */
fun TooltipStep.getData(context: Context, isMobile: Boolean): TooltipContent = create(context, "")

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
