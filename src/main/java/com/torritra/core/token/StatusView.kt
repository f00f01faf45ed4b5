package com.torritra.core.token

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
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

    init {
        orientation = HORIZONTAL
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

    /** Selects the button of [status]; null (no card) selects none. */
    fun setStatus(status: Int?) {
        for (i in 0 until childCount) getChildAt(i).isSelected = getChildAt(i).tag == status
    }
}
