/*
 * Hosts a speak button, a record button, a MatchTextView and two text views from one inflated
 * layout, and forwards their events to the single listener set through setInteraction. Events that
 * arrive before a listener is set are dropped. updateState changes the speak button's colour and
 * label for each SpeechRecognitionState. bind copies a SpeakingState into the views. It turns only
 * changes of the recording flag into onRecordStart or onRecordStop, so repeated binds with the
 * same flag send nothing.
 */
package com.torritra.feature.review.views.speaking

import com.torritra.feature.review.databinding.AudioMatchViewBinding
import com.torritra.feature.review.activities.SpeakingState
import com.torritra.feature.review.views.speaking.AudioMatchInteraction as AudioMatchListener
import com.torritra.core.ui.getThemeColor

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings

import com.google.android.material.button.MaterialButton

class AudioMatchView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    private val binding: AudioMatchViewBinding
    private var interaction: AudioMatchListener? = null

    init {
        // Inflated without attaching, then added by hand, so the layout becomes a child of this
        // ConstraintLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.audio_match_view, this, false)
        addView(view)

        val button = view.findRequiredView<MaterialButton>(R.id.button)
        val recordButton = view.findRequiredView<ImageButton>(R.id.recordButton)
        // The result is not kept; the call makes a layout without this view fail here with its
        // resource name.
        view.findRequiredView<TextView>(R.id.instructionsText)
        val matchTextView = view.findRequiredView<MatchTextView>(R.id.matchTextView)
        val matchCountText = view.findRequiredView<TextView>(R.id.matchCountText)
        val matchTextCount = view.findRequiredView<TextView>(R.id.matchTextCount)
        // The binding is built only after every required child has been found, so a missing view
        // fails with its ID before any binding field is read.
        binding = AudioMatchViewBinding.bind(view)
        // Must follow the binding assignment because updateState reads the binding; the view
        // starts with the IDLE look.
        updateState(SpeechRecognitionState.IDLE)
        button.setOnClickListener { interaction?.onButtonClicked() }
        recordButton.setOnClickListener { interaction?.onRecordListener() }
        // Relays each count that MatchTextView.showMatches reports, so the listener sees it in the
        // same call.
        matchTextView.setInteraction(object: MatchTextListener {
            override fun onMatchCountUpdated(matchCount: Int) {
                interaction?.onMatchCountUpdated(matchCount)
            }
        })
    }

    private fun setButtonColor(color: Int) {
        binding.button.strokeColor = ColorStateList.valueOf(color)
        binding.button.setTextColor(color)
        binding.button.iconTint = ColorStateList.valueOf(color)
    }

    fun updateState(state: SpeechRecognitionState) {
        when (state) {
            SpeechRecognitionState.IDLE -> {
                // IDLE and STOPPED get the same colour and label.
                setButtonColor(context.getThemeColor(R.attr.colorTertiary))
                binding.button.text = context.getString(R.string.speak)
            }
            SpeechRecognitionState.LISTENING -> {
                setButtonColor(context.getThemeColor(R.attr.colorPrimary))
                binding.button.text = context.getString(R.string.speaking)
                // Starting to listen also calls resetText on the match text before new speech is
                // shown.
                binding.matchTextView.resetText()
            }
            SpeechRecognitionState.STOPPED -> {
                setButtonColor(context.getThemeColor(R.attr.colorTertiary))
                binding.button.text = context.getString(R.string.speak)
            }
            SpeechRecognitionState.ERROR -> {
                // An error keeps the normal speak label and only changes the colour.
                setButtonColor(context.getThemeColor(R.attr.colorError))
                binding.button.text = context.getString(R.string.speak)
            }
        }
    }

    /**
     * Holds the last recording flag bind saw. It starts false, so a first bind with isRecording
     * true fires onRecordStart, while a first bind with false fires nothing.
     */
    private var recording = false

    /**
     * Shows the sentence, what was heard and how much of it matches; a change of [SpeakingState.isRecording]
     * starts or stops listening. Thai is written without spaces, so its heard text shows without them.
     */
    fun bind(state: SpeakingState, hasThai: Boolean) {
        binding.matchTextView.showMatches(state.text, state.heard)
        // For example, heard text "a b c" is shown as "abc" when hasThai is true.
        binding.matchTextCount.text = if (hasThai) state.heard.replace(" ", "") else state.heard
        binding.matchCountText.text = context.getString(R.string.speaking_score, state.score)
        if (state.isRecording != recording) {
            recording = state.isRecording
            if (recording) interaction?.onRecordStart() else interaction?.onRecordStop()
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setInteraction(listener: AudioMatchListener) {
        interaction = listener
    }

    // Finds a child of the inflated layout, failing when the layout does not contain it.
    private fun <T : View> View.findRequiredView(id: Int): T =
        ViewBindings.findChildViewById<T>(this, id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
