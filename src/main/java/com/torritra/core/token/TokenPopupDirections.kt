package com.torritra.core.token

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torritra.R

/**
 * Opens the word popup with [data], for the lesson [lessonId] when there is one; it starts expanded
 * when the data asks so. [defaults] is the mask of defaulted arguments that the calls carry and
 * changes nothing.
 */
fun tokenPopupDirections(data: TokenPopupData, lessonId: Int = 0, defaults: Int = 0): NavDirections = object : NavDirections {
    override val actionId: Int = R.id.action_to_token_popup
    override val arguments: Bundle = TokenFragmentArgs(data, lessonId, data.viewState == TokenViewState.Expanded).toBundle()
}
