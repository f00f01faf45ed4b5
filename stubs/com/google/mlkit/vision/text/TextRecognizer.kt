// Stand-in for ML Kit's on-device text recognition (a model, not served): every page reads as the
// text that a test or the start gives it (the start: -Dscan.text="...").
package com.google.mlkit.vision.text

import android.graphics.Bitmap

class TextRecognizer {
    /** The text of the page [bitmap]. */
    fun process(bitmap: Bitmap): String = text

    companion object {
        /** The text that every page reads as. */
        @Volatile
        var text: String = System.getProperty("scan.text").orEmpty()
    }
}
