/*
 * Refreshes the session's user in a coroutine scoped to the view model.
 */
package com.torritra.feature.search

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal fun SearchViewModel.updateUser() {
    viewModelScope.launch {
        userSession.updateUser()
    }
}
