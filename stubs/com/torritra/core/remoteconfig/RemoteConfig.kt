// Stand-in for the remote config service, a server that can't be had here. It holds the values
// set on it (none by default, as a service with no remote values) and gives them at each fetch.
package com.torritra.core.remoteconfig

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RemoteConfig @Inject constructor() {
    private val values = LinkedHashMap<String, String>()

    /** The config's values for a user of [userProperties]: the same for everyone here. */
    suspend fun fetch(userProperties: Map<String, String>): Map<String, String> = synchronized(values) { LinkedHashMap(values) }
}
