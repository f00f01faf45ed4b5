/*
 * Holds a notice's id, title, date strings and type. Moshi reads and writes it through
 * NoticeJsonAdapter, and Parcelable lets it pass between Android components. Every property has a
 * default, so an empty JSON object still builds a notice.
 */
package com.torritra.core.model.notification

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class Notice(
  public val id: Int = 0,
  public val title: String = "",
  public val endDate: String = "",
  public val startDate: String = "",
  public val noticeType: String = "",
) : Parcelable {
  /** The day that the notice starts, which the library's monthly challenges are fetched for. */
  public val date: String get() = startDate

  override fun describeContents(): Int = 0

  override fun writeToParcel(
    dest: Parcel,
    flags: Int,
  ) {
    // These writes must match the reads in createFromParcel: one int, then title, endDate,
    // startDate and noticeType.
    dest.writeInt(this.id)
    dest.writeString(this.title)
    dest.writeString(this.endDate)
    dest.writeString(this.startDate)
    dest.writeString(this.noticeType)
  }

  public class NoticeParcelCreator : Parcelable.Creator<Notice> {
    /**
     * The !! calls throw if a string read back is null. writeToParcel writes only non-null
     * strings, so parcels it produced read back without error.
     */
    public override fun createFromParcel(parcel: Parcel): Notice =
      Notice(parcel.readInt(), parcel.readString()!!, parcel.readString()!!,
          parcel.readString()!!, parcel.readString()!!)

    public override fun newArray(size: Int): Array<Notice?> = arrayOfNulls(size)
  }

  public companion object {
    /**
     * JvmField exposes CREATOR as a static field, which Android looks up by name to rebuild
     * parcelled objects.
     */
    @JvmField
    public val CREATOR: Parcelable.Creator<Notice> = NoticeParcelCreator()
  }
}
