package com.torritra.core.token

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torritra.feature.vocabulary.StatusResolver
import com.torritra.core.model.status.CardStatus

/**
 * The word's status as a row of buttons: the four learning steps, known and ignored. A tap tells
 * the listener the chosen status value; the current one stays selected.
 */
class StatusView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: (Int) -> Unit = {}
    private val labels = mapOf(
        CardStatus.New to "1", CardStatus.Recognized to "2", CardStatus.Familiar to "3", CardStatus.Learned to "4",
        CardStatus.Known to context.getString(R.string.token_status_known),
        CardStatus.Ignored to context.getString(R.string.token_status_ignored),
    )

    private val label = TextView(context)

    init {
        orientation = HORIZONTAL
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        label.visibility = GONE
        labels.forEach { (status, label) ->
            addView(Button(context).apply {
                text = label
                tag = status.value
                setOnClickListener { setStatus(status.value); listener(status.value) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun setOnChangeStatusListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /** Selects the button of the status that [status] with [extendedStatus] shows as. */
    fun setStatus(status: Int, extendedStatus: Int?) = setStatus(StatusResolver.resolve(status, extendedStatus))

    /** A label before the buttons (the word's grammar tag); none when it is empty. */
    fun setLabel(text: String) {
        label.text = text
        label.visibility = if (text.isEmpty()) GONE else VISIBLE
    }

    /** Selects the button of [status]; null (no card) selects none. */
    fun setStatus(status: Int?) {
        for (i in 0 until childCount) getChildAt(i).isSelected = getChildAt(i).tag == status
    }
}
