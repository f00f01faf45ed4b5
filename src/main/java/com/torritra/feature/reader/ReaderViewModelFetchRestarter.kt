/*
 * Restarts the lesson fetch for a topic list: it sets lessonStatus to LOADING, cancels
 * fetchLessonJob and stores a newly launched ReaderViewModelFetchLesson job.
 */
package com.torritra.feature.reader

import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import jobs.JobUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Waits a second, then restarts loading the lesson.
public class ReaderViewModelFetchRestarter(
  private val viewModel: ReaderViewModel,
) : suspend (List<String>) -> Unit {
  public override suspend fun invoke(value: List<String>) {
    // Under collectLatest in ReaderViewModelTopicsFlow, a newer topic list arriving within this
    // second cancels this pending restart.
    delay(1000L)
    val statusFlow = viewModel.lessonStatus
    statusFlow.value = DataResource.Status.LOADING
    JobUtils.cancel(viewModel.fetchLessonJob)
    val model: ReaderViewModel = viewModel
    val block = ReaderViewModelFetchLesson(viewModel, true)
    model.fetchLessonJob = model.viewModelScope.launch(model.dispatcher, block = block)
  }
}
