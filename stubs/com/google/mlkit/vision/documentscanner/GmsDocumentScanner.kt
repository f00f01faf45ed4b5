// Stand-in for ML Kit's document scanner, the camera screen that photographs a document's pages,
// which no registry here serves. A scan gives one page, a plain white image saved in the app's
// cache; its text is the one that TextRecognizer's stand-in is given.
package com.google.mlkit.vision.documentscanner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.File

object GmsDocumentScanner {
    /** Photographs the document's one page. */
    fun scan(context: Context): GmsDocumentScanningResult {
        val file = File(context.cacheDir, "scan_${System.nanoTime()}.png")
        val page = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        file.outputStream().use { page.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return GmsDocumentScanningResult(listOf(GmsDocumentScanningResult.Page(Uri.fromFile(file))))
    }
}
