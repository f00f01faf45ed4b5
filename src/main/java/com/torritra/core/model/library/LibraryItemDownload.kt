package com.torritra.core.model.library

import com.squareup.moshi.JsonClass

/**
 * Field types stay non-null because the adapter rejects JSON nulls and missing keys.
 */
@JsonClass(generateAdapter = true)
data class LibraryItemDownload(
    val id: Int,
    val downloadProgress: Int,
    val isDownloaded: Boolean,
) {
    // Hashing and printing use the JSON field order (id, isDownloaded, downloadProgress), not the constructor order
    override fun hashCode(): Int =
        (id.hashCode() * 31 + isDownloaded.hashCode()) * 31 + downloadProgress.hashCode()

    /**
     * Output lists isDownloaded before downloadProgress, matching the hash order.
     */
    override fun toString(): String =
        "LibraryItemDownload(id=$id, isDownloaded=$isDownloaded, downloadProgress=$downloadProgress)"
}
