/*
 * Sets the status that dictionaries also use to loading while locales are fetched.
 */
package com.torritra.core.token

import com.torritra.core.data.domain.DataResource

internal fun TokenViewModel.markLocalesLoading() {
    _status.value = DataResource.Status.LOADING
}
