// Stand-in for ML Kit's document scanner (not served): see GmsDocumentScanner.
package com.google.mlkit.vision.documentscanner

import android.net.Uri

/** A scan's pages, each saved as an image at [Page.imageUri]. */
class GmsDocumentScanningResult(val pages: List<Page>) {
    class Page(val imageUri: Uri)
}
