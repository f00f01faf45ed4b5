/*
 * Marks the course status LOADING, and handleCourseLoaded later sets SUCCESS.
 */
package com.torritra.feature.collections

import com.torritra.core.data.domain.DataResource

internal fun CollectionViewModel.setCourseLoading() {
    courseStatus.value = DataResource.Status.LOADING
}
