package com.torritra.feature.challenges

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.torritra.R

/** Opens the details of the challenge [code], titled [title]. */
data class ChallengeSelectedEvent(val code: String, val title: String) : NavDirections {
    override val actionId: Int get() = R.id.challengeDetailsFragment
    override val arguments: Bundle get() = bundleOf("code" to code, "title" to title)
}
