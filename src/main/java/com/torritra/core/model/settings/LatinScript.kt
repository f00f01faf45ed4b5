/*
 * Links each Latin script option to an integer serverId, with lookups both ways.
 */
package com.torritra.core.model.settings

enum class LatinScript(val serverId: Int) {
    Latin(1),
    Off(0),
    ;

    companion object {
        fun fromServerId(serverId: Int?): LatinScript {
            // Unlike the other script enums, a null or unmatched id falls back to Off (0).
            return entries.find { it.serverId == serverId } ?: Off
        }

        fun serverIdForName(name: String): Int? {
            return entries.find { it.name == name }?.serverId
        }
    }
}
