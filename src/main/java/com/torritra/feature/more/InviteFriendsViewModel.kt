/*
 * Holds the user's invite data and turns taps into one-shot events. The view model fetches
 * referrals once on creation and fills four state flows from the response. onCopyCodeClick then
 * emits either the bare code or a localized invite message built from it.
 */
package com.torritra.feature.more

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.network.ApiService
import com.torritra.core.network.result.InvitedFriend
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The user's invite: its code and counts from the server; copying the code or sharing the invite. */
@HiltViewModel
class InviteFriendsViewModel @Inject constructor(
    private val api: ApiService,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    val acceptedUsCount = MutableStateFlow(0)
    val pendingUsCount = MutableStateFlow(0)
    val inviteCode = MutableStateFlow("")
    val referrals = MutableStateFlow<List<InvitedFriend>>(emptyList())
    val copyCodeComplete = mutableEventFlow<String>()
    val sendInviteStarted = mutableEventFlow<String>()

    init {
        viewModelScope.launch {
            // If the request fails nothing is set, so the counts stay 0 and the code stays empty.
            runCatching { api.referrals() }.onSuccess {
                acceptedUsCount.value = it.accepted
                pendingUsCount.value = it.pending
                inviteCode.value = it.code
                referrals.value = it.referrals
            }
        }
    }

    /** Copies the code, or with [invite] shares the invite that carries it. */
    fun onCopyCodeClick(invite: Boolean = false) {
        val code = inviteCode.value
        // An empty code, as before the fetch succeeds, makes the click do nothing.
        if (code.isEmpty()) return
        if (invite) {
            // The message resource is formatted with the code as its only argument.
            sendInviteStarted.tryEmit(context.getString(R.string.invite_friends_message, code))
        } else {
            copyCodeComplete.tryEmit(code)
        }
    }
}
