package com.torritra.feature.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.LibraryRepository
import com.torritra.core.datastore.PreferenceStore
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The onboarding's last page: while it shows, the library of the active language is made ready
 * (`initLibrary`: the levels seeded, the shelves and the first shelves' items fetched), so that the
 * home's library shows at once.
 */
@HiltViewModel
class OnboardingFinishViewModel @Inject constructor(
    internal val userSession: UserSessionViewModelDelegate,
    internal val levelPreferences: PreferenceStore,
    val lessonDataSource: LibraryRepository,
    internal val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {
    internal val scope get() = viewModelScope
}
