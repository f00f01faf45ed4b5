package com.torritra.feature.reader

import kotlinx.coroutines.CoroutineScope

/** Fetches the lesson again, [refresh] asking the server anew: the block that a restarted fetch runs. */
internal class ReaderViewModelFetchLesson(
    private val viewModel: ReaderViewModel,
    private val refresh: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.fetchLessonFlow(refresh)
}
