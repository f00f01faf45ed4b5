/*
 * Draws a prebuilt StaticLayout handed in through textContainer; the view itself lays out no text.
 */
package com.torritra.feature.reader

import android.content.Context
import android.graphics.Canvas
import android.text.StaticLayout
import android.util.AttributeSet
import android.view.View

class StaticLayoutTextView(
    context: Context,
    attrs: AttributeSet?,
) : View(context, attrs, 0) {

    var textContainer: StaticLayout? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A null layout draws nothing, and assigning textContainer does not invalidate the view.
        textContainer?.draw(canvas)
    }
}
