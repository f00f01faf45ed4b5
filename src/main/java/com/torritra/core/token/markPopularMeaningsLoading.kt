/*
 * Sets the popular-meanings status to loading; it is called at flow start, before results arrive.
 */
package com.torritra.core.token

import com.torritra.core.data.domain.DataResource

internal fun TokenViewModel.markPopularMeaningsLoading() {
    _popularMeaningsStatus.value = DataResource.Status.LOADING
}
