/*
 * Sets the view model's shelves status to LOADING and does nothing else.
 */
package com.torritra.feature.library

import com.torritra.core.data.domain.DataResource

class ShelvesLoadingStarter(
private val model: LibraryViewModel
) {
    suspend operator fun invoke() {
        model.shelvesStatus.value = DataResource.Status.LOADING
    }
}
