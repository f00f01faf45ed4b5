/*
 * Replaces the blacklisted sources with a deduplicated set, then rebuilds the library.
 */
package com.torritra.feature.library

internal fun <T> LibraryViewModel.setBlacklistedSources(sources: List<T>) {
    blacklistedSources.value = sources.toHashSet()
    updateLibrary()
}
