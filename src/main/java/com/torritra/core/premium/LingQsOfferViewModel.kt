package com.torritra.core.premium

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.user.LingQsOffer
import com.torritra.core.network.ApiService
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

/** The extra cards offer: asks the server for the offer's cards and tells how it went. */
@HiltViewModel
class LingQsOfferViewModel @Inject constructor(
    val accountRepository: ProfileStore,
    private val api: ApiService,
) : ViewModel() {
    /** The LingQs that the server has granted in all, after each offer it grants. */
    val lingQsUpdated = mutableEventFlow<Int>()
    val requestFailed = mutableEventFlow<Unit>()
    val isLoading = MutableStateFlow(false)

    fun getMoreLingQs(offer: LingQsOffer, timestamp: Long) {
        isLoading.value = true
        viewModelScope.launch {
            try {
                val answer = api.getMoreLingQs(mapOf("amount" to offer.amount(), "timestamp" to timestamp))
                lingQsUpdated.emit(answer.getValue("lingqs"))
            } catch (e: Exception) {
                requestFailed.emit(Unit)
            } finally {
                isLoading.value = false
            }
        }
    }
}
