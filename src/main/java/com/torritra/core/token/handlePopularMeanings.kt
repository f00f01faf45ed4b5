/*
 * Stores non-null popular meanings and sets status to empty or success by whether meanings has
 * entries; null leaves both values unchanged, including a prior loading status.
 */
package com.torritra.core.token

import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.token.PopularMeanings as PopularMeaningsData

internal fun TokenViewModel.handlePopularMeanings(meanings: PopularMeaningsData?) {
    meanings?.let {
        _popularMeanings.value = it
        if (it.meanings.isEmpty()) {
            _popularMeaningsStatus.value = DataResource.Status.EMPTY
        } else {
            _popularMeaningsStatus.value = DataResource.Status.SUCCESS
        }
    }
}
