/*
 * Marks lessons LOADING, and when hideArticles is true it empties both lists, resetting what
 * handleLessonsLoaded appends to.
 */
package com.torritra.feature.collections

import com.torritra.core.data.domain.DataResource

internal fun CollectionViewModel.setLessonsLoading(hideArticles: Boolean) {
    lessonsStatus.value = DataResource.Status.LOADING
    if (hideArticles) {
        lessons.value = emptyList()
        lessonsFiltered.value = emptyList()
    }
}
