/*
 * Creates a fresh array of nulls with one slot per lesson flow, so three flows give three nulls.
 */
package com.torritra.feature.playlist

import dto.LessonDto
import kotlinx.coroutines.flow.Flow

internal class LessonCountersArrayFactory(
    private val flows: Array<Flow<List<LessonDto>>>,
) : () -> Array<List<LessonDto>?> {
    override fun invoke(): Array<List<LessonDto>?> {
        return arrayOfNulls<List<LessonDto>?>(flows.size)
    }
}
