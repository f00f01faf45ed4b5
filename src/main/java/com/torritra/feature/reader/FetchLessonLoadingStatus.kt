/*
 * Sets the lesson status to LOADING only when showLoading is true; otherwise nothing changes.
 */
package com.torritra.feature.reader

import com.torritra.core.data.domain.DataResource

class FetchLessonLoadingStatus(private val viewModel: ReaderViewModel, private val showLoading: Boolean) {

    operator fun invoke() {
        if (showLoading) viewModel.lessonStatus.value = DataResource.Status.LOADING
    }
}
