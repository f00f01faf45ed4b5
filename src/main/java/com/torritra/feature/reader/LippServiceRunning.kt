/*
 * Moves the lipp progress bar forward by a random step, then after a random pause marks the lesson
 * as loading and relaunches the fetch.
 */
package com.torritra.feature.reader

import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random

internal suspend fun ReaderViewModel.lippServiceRunning() {
    // From zero and hidden, the bar first appears at 5.
    if (lippServiceProgress.value.value == 0f && !lippServiceProgress.value.show) {
        lippServiceProgress.value = ReaderViewModel.LippProgress(value = 5f, show = true)
    } else {
            val start = lippServiceProgress.value.value.toInt()
        // With r from 5 to 9, the result lands in [2·start, 2·start+r); for example, start 5 and r
        // 7 give 10 to 16.
        val new = Random.nextInt(start, Random.nextInt(5, 10) + start) + start
                    // Steps reaching 95 or more are dropped, which keeps the bar below full.
                    if (new < 95) {
                        lippServiceProgress.value = ReaderViewModel.LippProgress(value = new.toFloat(), show = true)
                    }
                }
                delay(Random.nextInt(500, 1500).toLong())
                lessonStatus.value = DataResource.Status.LOADING
                cancelJob(fetchLessonJob)
                fetchLessonJob = viewModelScope.launch(dispatcher) {
                    fetchLesson(true)
                }
            }
