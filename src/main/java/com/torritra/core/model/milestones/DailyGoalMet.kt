/*
 * Holds one day's goal result, read from JSON through a generated Moshi adapter and writable to an
 * Android Parcel. writeToParcel and CREATOR must list the fields in the same order, because Parcel
 * reads are positional. If the JSON omits streak, it falls back to -1.
 */
package com.torritra.core.model.milestones

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DailyGoalMet(
    val date: String,
    val met: Int,
    val goal: Int,
    val activityId: Int,
    val isDouble: Boolean,
    val slug: String,
    val streak: Int = -1
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(date)
        dest.writeInt(met)
        dest.writeInt(goal)
        dest.writeInt(activityId)
        // Booleans are written as 1 or 0, and createFromParcel treats any nonzero int as true.
        dest.writeInt(if (isDouble) 1 else 0)
        dest.writeString(slug)
        dest.writeInt(streak)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DailyGoalMet> {
            override fun createFromParcel(parcel: Parcel): DailyGoalMet {
                // Reads in exactly the write order; readString()!! throws if a null string was
                // stored.
                return DailyGoalMet(
                    date = parcel.readString()!!,
                    met = parcel.readInt(),
                    goal = parcel.readInt(),
                    activityId = parcel.readInt(),
                    isDouble = parcel.readInt() != 0,
                    slug = parcel.readString()!!,
                    streak = parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<DailyGoalMet?> {
                return arrayOfNulls(size)
            }

        }
    }
}
