/*
 * Parcelable pair of a text fragment and its start position, where -1 is the default start.
 */
package com.torritra.core.token

import android.os.Parcel
import android.os.Parcelable

data class TokenFragmentData(
    val fragment: String = "",
    val start: Int = -1,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<TokenFragmentData> {
        /**
         * Fields are read back in the order writeToParcel writes them: string, then int.
         */
        override fun createFromParcel(parcel: Parcel) = TokenFragmentData(
            parcel.readString()!!, parcel.readInt()
        )

        override fun newArray(size: Int): Array<TokenFragmentData?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fragment)
        parcel.writeInt(start)
    }
}
