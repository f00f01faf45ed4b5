/*
 * Hides the control panel while loading and shows it for every other status, which can undo the
 * hide applied by observeActivityStatesItem.
 */
package com.torritra.feature.review

import com.torritra.core.data.domain.DataResource
import com.torritra.core.ui.hide
import com.torritra.core.ui.show

internal fun ReviewFragment.observeLoadingStatusItem(status: DataResource.Status) {
    if (status == DataResource.Status.LOADING) {
        binding().controls.root.hide()
    } else {
        binding().controls.root.show()
    }
}
