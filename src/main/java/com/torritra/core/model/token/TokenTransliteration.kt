/*
 * Holds optional script and reading variants of a token and writes them to an Android Parcel by
 * hand. writeToParcel and ParcelCreator must handle the same fields in the same order. furigana is
 * preceded by an int presence flag. Changing the order on one side alone shifts every later field.
 */
package com.torritra.core.model.token

import android.os.Parcel
import android.os.Parcelable

data class TokenTransliteration(
    val hiragana: String? = null,
    val romaji: String? = null,
    val pinyin: String? = null,
    val hant: String? = null,
    val hans: String? = null,
    val jyutping: String? = null,
    val furigana: TokenFurigana? = null,
    val latin: String? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(hiragana)
        dest.writeString(romaji)
        dest.writeString(pinyin)
        dest.writeString(hant)
        dest.writeString(hans)
        dest.writeString(jyutping)
        // Flag 0 means no furigana; 1 means a TokenFurigana follows, written by its own
        // writeToParcel.
        if (furigana == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            furigana.writeToParcel(dest, flags)
        }
        dest.writeString(latin)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object {
        /**
         * JvmField exposes CREATOR as a static field, as Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TokenTransliteration> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<TokenTransliteration> {
        override fun createFromParcel(parcel: Parcel): TokenTransliteration {
            // Named arguments are evaluated in written order here, matching the write order. Any
            // nonzero flag counts as present, and furigana's data is consumed before latin.
            return TokenTransliteration(
                hiragana = parcel.readString(),
                romaji = parcel.readString(),
                pinyin = parcel.readString(),
                hant = parcel.readString(),
                hans = parcel.readString(),
                jyutping = parcel.readString(),
                furigana = if(parcel.readInt() == 0) null else {
                    TokenFurigana.CREATOR.createFromParcel(parcel)
                },
                latin = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TokenTransliteration?> {
            return arrayOfNulls(size)
        }
    }
}
