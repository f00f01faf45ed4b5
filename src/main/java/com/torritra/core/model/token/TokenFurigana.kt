/*
 * Pairs an optional text chunk with its optional furigana, so the pair can travel in an Android
 * Parcel and compare by value.
 */
package com.torritra.core.model.token

import android.os.Parcel
import android.os.Parcelable

class TokenFurigana(
    val chunk: String? = null,
    val furigana: String? = null,
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TokenFurigana> = TokenFuriganaCreator()
    }

    override fun describeContents(): Int = 0

    /**
     * Equality and hash use only chunk and furigana; a null field equals null and hashes to 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is com.torritra.core.model.token.TokenFurigana) return false

        if (chunk != other.chunk) return false
        if (furigana != other.furigana) return false
        return true
    }

    override fun hashCode(): Int {
        var result: Int = chunk?.hashCode() ?: 0
        result = 31 * result + (furigana?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TokenFurigana(chunk=$chunk, furigana=$furigana)"
    }

    class TokenFuriganaCreator : Parcelable.Creator<TokenFurigana> {
        override fun createFromParcel(source: Parcel): TokenFurigana {
            // Reads must come in the order writeToParcel writes them, chunk then furigana, or the
            // two fields swap.
            return TokenFurigana(
                chunk = source.readString(),
                furigana = source.readString()
            )
        }

        override fun newArray(size: Int): Array<TokenFurigana?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(chunk)
        dest.writeString(furigana)
    }
}
