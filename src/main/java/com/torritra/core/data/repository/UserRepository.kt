package com.torritra.core.data.repository

import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.language.Language
import com.torritra.core.network.ApiService
import com.torritra.core.session.UserSessionViewModelDelegate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/** The signed-in user as the library refreshes them: their languages and their profile. */
@Singleton
class UserRepository @Inject constructor(
    private val api: ApiService,
    private val profileStore: ProfileStore,
    private val languageRepository: LanguageRepository,
    private val session: UserSessionViewModelDelegate,
) {
    val currentLanguageCode: String get() = session.currentLanguageCode

    val currentLanguage: StateFlow<Language?> get() = session.languageFlow()

    /** Fetches the user's languages again, with their settings and study stats. */
    suspend fun refreshUser() = languageRepository.refresh()

    /** Fetches the user's profile: the stored profile takes the server's name and address. */
    suspend fun fetchUserData() {
        val data = api.profile("Token " + profileStore.keyFlow().first())
        val profile = profileStore.profile().first()
        profileStore.updateProfile(
            profile.copy(
                username = data["username"] as? String ?: profile.username,
                email = data["email"] as? String ?: profile.email,
            ),
        )
    }
}
