package com.torritra.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The store with each edit run on IO. DataStore runs an edit's transform in its caller's context,
 * so an edit started from a view model holds the store's one writer until the main thread runs it;
 * where that never happens (Robolectric resets the main looper between tests, while the store
 * lives on in the process), every later write would wait for ever.
 */
internal fun DataStore<Preferences>.editedOnIo(): DataStore<Preferences> = object : DataStore<Preferences> by this {
    override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences): Preferences =
        withContext(Dispatchers.IO) { this@editedOnIo.updateData(transform) }
}
