/*
 * For each list of names emitted by the view model, deletes the files with matching names in the
 * app's tracks folder.
 */
package com.torritra.feature.playlist

import com.torritra.core.common.util.FileUtils
import java.io.File
import kotlinx.coroutines.flow.collectLatest

suspend fun PlaylistFragment.deleteTrackFiles() {
    viewModel.fileNames.collectLatest { fileNames ->
        val trackDirectory = File(requireContext().filesDir.toString() + "/tracks/")
        // orEmpty turns a null listing into no iterations.
        for (file in FileUtils.listFiles(trackDirectory).orEmpty()) {
            // Files are matched by bare name only.
            if (fileNames.contains(file.name) && file.exists()) {
                file.delete()
            }
        }
    }
}
