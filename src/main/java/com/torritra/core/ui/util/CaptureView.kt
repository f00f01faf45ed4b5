package com.torritra.core.ui.util

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ComposeView

/**
 * If a [captureEnabled] flag checks out, and a [visibleState] is true – captures a [Bitmap]
 * from this composable and passes it to the [onCaptured] callback
 */
fun ComposeView.captureViewIfEnabled(
    captureEnabled: Boolean,
    visibleState: State<Boolean>,
    onCaptured: (bitmap: Bitmap) -> Unit,
) {
    // Both flags are read once, at call time; a later change does not cancel an already posted
    // capture.
    if (!captureEnabled) return
    if (!visibleState.value) return

    // Posting defers the capture until after the current layout pass, so the view has a size by
    // then.
    post(CaptureRunnable(this, onCaptured))
}

private class CaptureRunnable(
    private val composeView: ComposeView,
    private val onCaptured: (bitmap: Bitmap) -> Unit,
) : Runnable {
    override fun run() {
        // Bitmap.createBitmap throws on a zero width or height, so an unsized or detached view is
        // skipped.
        if (composeView.width <= 0 || composeView.height <= 0 || !composeView.isAttachedToWindow) return

        val bitmap = Bitmap.createBitmap(
            composeView.width,
            composeView.height,
            Bitmap.Config.ARGB_8888,
        )

        val canvas = Canvas(bitmap)

        val dw: Int = composeView.measuredWidth
        val dh: Int = composeView.measuredHeight

        // view was not laid out yet, abandon work
        if (dw <= 0 || dh <= 0) return

        composeView.draw(canvas)

        onCaptured(bitmap)
    }
}
