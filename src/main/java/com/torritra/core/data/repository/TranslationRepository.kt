package com.torritra.core.data.repository

import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestHintUpdate
import javax.inject.Inject
import javax.inject.Singleton

/** Meanings (hints) of terms and translations of sentences. */
@Singleton
class TranslationRepository @Inject constructor(private val api: ApiService) {
    /** Changes one of the user's own hints. */
    suspend fun updateHint(id: Int, request: RequestHintUpdate) {
        api.updateHint(id, request)
    }
}
