/*
 * Shows a long toast whose string resource depends on the export status.
 */
package com.torritra.feature.vocabulary

import android.widget.Toast

internal fun VocabularyFragment.showExportStatusToast(status: ExportStatus) {
    // The when has no else branch, so each status needs its own resource.
    val resId = when (status) {
        ExportStatus.Failed -> 2_132_083_139
        ExportStatus.Completed -> 2_132_083_138
        ExportStatus.Started -> 2_132_083_137
    }
    Toast.makeText(requireContext(), resId, Toast.LENGTH_LONG).show()
}
