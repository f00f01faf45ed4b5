/*
 * Allocates a null-filled array with one slot per source flow, for each flow's latest download
 * list.
 */
package com.torritra.feature.search

import com.torritra.core.model.library.LibraryItemDownload
import kotlinx.coroutines.flow.Flow

internal class LibraryDownloadsCombineArrayLambda(
    private val sources: Array<out Flow<List<LibraryItemDownload>>>,
) {
    fun create(): Array<List<LibraryItemDownload>?> = arrayOfNulls(sources.size)
}
