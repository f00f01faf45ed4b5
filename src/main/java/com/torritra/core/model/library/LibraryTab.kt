package com.torritra.core.model.library

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * display and apiUrl have no defaults, so JSON without them fails. The other properties may be
 * absent or null.
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class LibraryTab(
    val preview: String? = null,
    val display: String,
    val title: String? = null,
    val selected: Boolean? = null,
    val level: Int? = null,
    val apiUrl: String,
) : Parcelable {
    /** The tab's key among its shelf's tabs: the address of its items. */
    val code: String get() = apiUrl

    /** The kind of items that the tab shows, as its display names it. */
    val contentType: String get() = display
}
