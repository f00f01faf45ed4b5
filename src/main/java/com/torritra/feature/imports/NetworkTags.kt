/*
 * Requests tags for the query from the lesson repository, discarding any result.
 */
package com.torritra.feature.imports

internal class NetworkTags(
    private val viewModel: UserImportSelectionViewModel,
    private val query: String,
) {
    suspend fun run() {
        viewModel.lessonRepository.fetchTags(query)
    }
}
