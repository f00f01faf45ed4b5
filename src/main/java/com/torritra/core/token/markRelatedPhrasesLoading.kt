/*
 * Sets only the related-phrases status to loading, leaving the other statuses unchanged.
 */
package com.torritra.core.token

import com.torritra.core.data.domain.DataResource

internal fun TokenViewModel.markRelatedPhrasesLoading() {
    _relatedPhrasesStatus.value = DataResource.Status.LOADING
}
