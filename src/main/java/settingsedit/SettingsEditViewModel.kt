/*
 * Writes an edited setting in the application's coroutine scope, choosing the action by the view
 * key from saved state. For cards per session it logs an analytics event, stores the count locally
 * and then sends it to the stored user's profile.
 */
package settingsedit

import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.torritra.core.analytics.AnalyticsTracker as Analytics
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.datastore.ReviewStore as CardsRepository
import com.torritra.core.model.user.ProfileSetting
import com.torritra.feature.settings.ViewKeys
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.math.abs

@HiltViewModel
class SettingsEditViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val cardsRepository: CardsRepository,
    private val profileStore: ProfileStoreImpl,
    private val analytics: Analytics,
    private val profileRepository: ProfileRepository,
    private val applicationScope: CoroutineScope,
) : ViewModel() {
    /**
     * Null when no viewKey was passed. That case, like any other key, lands in the empty else
     * branch and writes nothing.
     */
    private val viewKey: ViewKeys? = savedStateHandle["viewKey"]

    fun updatePreference(value: String) {
        applicationScope.launch {
            when (viewKey) {
                ViewKeys.CardsPerSession -> {
                    // Blank or non-numeric text gives null, so nothing is logged or saved. A
                    // negative number is stored as its absolute value, so "-5" becomes 5.
                    value.toIntOrNull()?.let {
                        val params = bundleOf("setting changed" to "Cards per session")
                        analytics.logEvent("Review setting changed", params)
                        cardsRepository.setCardsPerSession(abs(it))
                        // Suspends until the profile flow emits once, and that profile's id
                        // addresses the update.
                        val profile = profileStore.profile().first()
                        val profileSettings = ProfileSetting().apply { cardsPerSession = abs(it) }
                        profileRepository.updateProfileSettings(profile.id, profileSettings)
                    }
                }

                else -> {

                }
            }
        }
    }
}
