/*
 * Applies one lesson fetch result to the reader state: data fills the lesson, sentences and
 * bookmark state, and an HttpException error becomes a processing status or a user message. Data
 * and error are checked independently, so a resource carrying both does both. Each early return
 * keeps the generic error message from being sent.
 */
package com.torritra.feature.reader

import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.isError
import com.torritra.core.model.lesson.Lesson
import com.torritra.core.model.lesson.LessonBookmark
import com.torritra.core.model.lesson.LessonProcessingStatus
import com.torritra.core.model.lesson.LessonStatus
import com.torritra.core.model.lesson.LessonTranslationSentence
import com.torritra.core.network.result.ResultErrorLesson
import com.torritra.core.network.result.ResultErrorLessonProcessing
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import retrofit2.HttpException

internal suspend fun ReaderViewModel.handleLessonResource(
    resource: DataResource<Triple<Lesson, List<LessonTranslationSentence>, LessonBookmark?>>,
) {
    resource.data?.let { (lesson, sentences, bookmark) ->
        if (progressState.value.isLoading) {
            progressState.update { ReaderViewModel.LoadingState(progress = 100F, isLoading = true) }
            delay(500L)
            progressState.update { ReaderViewModel.LoadingState(progress = 100F, isLoading = false) }
        }
        lessonStatus.value = DataResource.Status.SUCCESS
        savedTokensData.tryEmit(Unit)
        // The place is kept before the lesson comes: its pages move to it as they show (viewCreatedPage).
        bookmark?.let { applyBookmark(it) }
        lessonFlow.value = lesson
        if (lesson.promotedCourse != null) {
            // Any failure fetching the promoted course is swallowed, so the sentences and pending
            // scroll are still applied.
            try {
                vocabularyRepository.fetchCourse(
                    courseId = lesson.collectionId,
                    language = preferences.activeLanguage(),
                )
            } catch (_: Exception) {
            }
        }
        lessonSentences.value = sentences
        // A scroll requested before the sentences arrived is emitted once now and then cleared.
        pendingScroll.value?.let {
            scrollEvents.tryEmit(it)
            pendingScroll.value = null
        }

        if (lesson.isLocked == LessonStatus.GENERATE_TTS.value) {
            ttsRepository.generateTts(preferences.activeLanguage(), currentLessonId(), false)
        }
    }

    if (resource.isError) {
        val error = resource.error
        if (error is HttpException) {
            // Only an HttpException with an error body gives feedback; other errors emit nothing
            // here.
            error.response()?.errorBody()?.string()?.let { errorBodyString ->
                try {
                    if (error.code() == 400) {
                        // A 400 body with importFailed and no lock value reports ERROR, and locked
                        // with a value reports that status; any other mix or a null parse falls
                        // through to the generic message.
                        moshi.adapter(ResultErrorLessonProcessing::class.java).fromJson(errorBodyString)
                            ?.let { result ->
                                if (result.isLocked.isNullOrBlank() && result.errorType == "importFailed") {
                                    processingStatusChannel.trySend(LessonProcessingStatus.ERROR)
                                    return
                                } else if (!result.isLocked.isNullOrBlank() && result.errorType == "locked") {
                                    // The AI splitting state goes to lippServiceRunning instead of
                                    // the status channel.
                                    if (result.isLocked == LessonProcessingStatus.AI_SPLITTING.value) {
                                        lippServiceRunning()
                                        return
                                    }
                                    processingStatusChannel.trySend(
                                        LessonProcessingStatus.entries.firstOrNull {
                                            it.value == result.isLocked
                                        } ?: LessonProcessingStatus.ERROR,
                                    )
                                    return
                                }
                            }
                        errorMessages.tryEmit("Error loading lesson. Please try again.")
                    } else {
                        // For other codes the server's detail is shown unless it is blank or the
                        // response is 401, in which case the generic message is sent.
                        moshi.adapter(ResultErrorLesson::class.java).fromJson(errorBodyString)
                            ?.let { result ->
                                if (result.detail.isNotBlank() &&
                                    error.response()?.code() != 401
                                ) {
                                    errorMessages.tryEmit(result.detail)
                                    return
                                }
                            }
                        errorMessages.tryEmit("Error loading lesson. Please try again.")
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    errorMessages.tryEmit("Error loading lesson. Please try again.")
                }
            }
        }
    }
}
