package com.torritra.feature.reader.rating

import kotlinx.coroutines.flow.Flow

/** Decides when the app asks the user for a rating, and keeps their answer. */
interface RatingsPopupDelegate {
    /** Each popup to show: true for the thumb version. */
    val popupFlow: Flow<Boolean>
    val thumbFlow: Flow<Boolean>
    fun setThumbSelected(thumbUp: Boolean)
    suspend fun lessonCompleted(completed: Boolean)
    suspend fun tryToShowRatingsPopup()
    suspend fun feedbackResponse(isYesResponse: Boolean)
}
