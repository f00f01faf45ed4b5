/*
 * Two library item kinds, each carrying the lowercase string that represents it.
 */
package com.torritra.core.model.library

enum class LibraryItemType(val value: String) {
    Content("content"),
    Collection("collection"),
}
