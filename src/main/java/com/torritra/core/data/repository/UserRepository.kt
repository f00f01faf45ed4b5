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

    suspend fun activeLanguage(): String = profileStore.activeLanguage()

    /**
     * Fetches the user's profile: the stored profile takes the server's name when it differs (it is
     * read just before, so that what the screens stored meanwhile stays).
     */
    suspend fun fetchUserData() {
        val username = api.profile("Token " + profileStore.keyFlow().first())["username"] as? String ?: return
        val profile = profileStore.profile().first()
        if (username != profile.username) profileStore.updateProfile(profile.copy(username = username))
    }
}
