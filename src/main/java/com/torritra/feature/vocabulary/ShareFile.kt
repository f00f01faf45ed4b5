/*
 * Offers an export file to other apps through a send chooser, using a content URI from the app's
 * FileProvider authority; if any step throws, a short toast is shown instead.
 */
package com.torritra.feature.vocabulary

import android.content.Intent
import android.widget.Toast

import androidx.core.content.FileProvider

import java.io.File

internal fun VocabularyFragment.shareFile(file: File) {
    try {
        val uri = FileProvider.getUriForFile(
            requireContext(),
            requireContext().packageName + ".provider",
            file
        )

        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        // The MIME type comes from the file extension, so words.csv is sent as text/csv.
        intent.type = "text/" + file.extension
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(intent, getString(2_132_084_647)))
    } catch (e: Exception) {
        Toast.makeText(requireContext(), getString(2_132_083_139), Toast.LENGTH_SHORT).show()
    }
}
