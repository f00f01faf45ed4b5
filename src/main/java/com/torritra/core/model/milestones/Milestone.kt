/*
 * Describes a milestone target for a language and stat, parsed by a generated Moshi adapter and
 * writable to an Android Parcel. Every property has a default, so the JSON may omit any of them.
 */
package com.torritra.core.model.milestones

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Milestone(
    val language: String = "",
    val slug: String = "",
    val goal: Int = 0,
    val stat: String = "",
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the reads in createFromParcel, which take values by position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(language)
        dest.writeString(slug)
        dest.writeInt(goal)
        dest.writeString(stat)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Milestone> {
            override fun createFromParcel(parcel: Parcel): Milestone {
                // The non-null asserts throw if a null string was written; the constructor
                // defaults don't apply on this path.
                return Milestone(
                    language = parcel.readString()!!,
                    slug = parcel.readString()!!,
                    goal = parcel.readInt(),
                    stat = parcel.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<Milestone?> {
                return arrayOfNulls(size)
            }

        }
    }
}
