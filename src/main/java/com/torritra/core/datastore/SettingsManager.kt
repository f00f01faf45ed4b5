package com.torritra.core.datastore

import android.content.Context
import com.torritra.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** The options that the app's settings give the user's screens, such as the help video. */
class SettingsManager @Inject constructor(@ApplicationContext private val context: Context) {
    fun getUserOptions(): UserOptions? = UserOptions(context.getString(R.string.help_video_id))

    data class UserOptions(val twitterVideoHelpId: String)
}
