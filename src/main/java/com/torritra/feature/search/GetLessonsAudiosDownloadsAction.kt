package com.torritra.feature.search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine

/**
 * Collects the audio downloads of the given lessons, in chunks of 100.
 */
class GetLessonsAudiosDownloadsAction(
    private val viewModel: SearchViewModel,
    private val lessons: ArrayList<Int>,
) {
    suspend operator fun CoroutineScope.invoke() {
        // Requests carry at most 100 lesson ids each; 250 ids become chunks of 100, 100 and 50,
        // collected together.
        combine(
            lessons.chunked(100).map { list ->
                viewModel.lessonRepository.getLessonAudioDownloads(viewModel.userSession.currentLanguageCode, list)
            },
        ) { items ->
            items.flatMap { it }.toCollection(ArrayList())
        }.collect {
            // Each emission replaces the whole list with the downloads of all chunks.
            viewModel.lessonsAudioDownloads.value = it.toMutableList()
        }
    }
}
