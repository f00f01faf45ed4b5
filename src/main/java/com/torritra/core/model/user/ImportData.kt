/*
 * Holds an optional title, url and imageUri, which a generated Moshi adapter converts to and from
 * JSON and the hand-written Parcelable code writes to a Parcel.
 */
package com.torritra.core.model.user

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImportData(
  val title: String? = null,
  val url: String? = null,
  val imageUri: String? = null
) : Parcelable {
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(title)
    dest.writeString(url)
    dest.writeString(imageUri)
  }

  override fun describeContents() = 0

  companion object CREATOR : Parcelable.Creator<ImportData> {
    /**
     * Reads the three strings in exactly the order writeToParcel wrote them; changing one order
     * without the other silently swaps fields.
     */
    override fun createFromParcel(parcel: Parcel): ImportData {
      return ImportData(
          parcel.readString(),
          parcel.readString(),
          parcel.readString()
      )
    }

    override fun newArray(size: Int): Array<ImportData?> {
      return arrayOfNulls(size)
    }
  }
}
