/*
 * Carries a term, a URL, a dictionary title and a target language between Android components as a
 * Parcelable. writeToParcel and ParcelCreator must keep the same four-string order, because the
 * fields are read back by position and not by name.
 */
package com.torritra.core.model.dictionary

import android.os.Parcel
import android.os.Parcelable

data class DictionaryToUseData(
    val term: String,
    val urlToSend: String,
    val dictionaryTitle: String,
    val languageTo: String
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(term)
        dest.writeString(urlToSend)
        dest.writeString(dictionaryTitle)
        dest.writeString(languageTo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DictionaryToUseData> = ParcelCreator()
    }

    class ParcelCreator: Parcelable.Creator<DictionaryToUseData> {
        override fun createFromParcel(source: Parcel): DictionaryToUseData {
            // Reads the strings back in write order. Each !! throws on a null string, which these
            // non-null fields never write.
            return DictionaryToUseData(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DictionaryToUseData?> {
            return arrayOfNulls(size)
        }

    }
}
