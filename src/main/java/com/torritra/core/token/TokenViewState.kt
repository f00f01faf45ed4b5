/*
 * Expanded or collapsed token view state, held as parcelable singletons that can be put in a
 * Bundle.
 */
package com.torritra.core.token

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class TokenViewState : Parcelable {

    @Parcelize
    data object Expanded : TokenViewState()

    @Parcelize
    data object Collapsed : TokenViewState()
}
