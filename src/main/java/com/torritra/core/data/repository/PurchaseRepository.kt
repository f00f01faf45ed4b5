package com.torritra.core.data.repository

import com.torritra.core.data.domain.orThrow
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.network.ApiService
import javax.inject.Inject

/** Lessons for sale that the user buys from the server. */
class PurchaseRepository @Inject constructor(private val api: ApiService, private val profileStore: ProfileStore) {
    /** Buys the lesson at its [price] for the profile [profileId]; the server refuses an account that may not buy it. */
    suspend fun buyLesson(profileId: Int, lessonId: Int, price: Int) {
        api.buyLesson(profileStore.activeLanguage(), lessonId, mapOf("price" to price, "profile" to profileId)).orThrow()
    }
}
