/*
 * True only when the lesson's list exists and is non-empty.
 */
package com.torritra.feature.reader

internal suspend fun Map<Int, List<*>>.canReviewSentence(lessonId: Int): Boolean {
    return get(lessonId)?.isNotEmpty() ?: false
}
