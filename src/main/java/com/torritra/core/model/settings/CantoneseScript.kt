/*
 * Links each Cantonese script option to an integer serverId, with lookups both ways.
 */
package com.torritra.core.model.settings

enum class CantoneseScript(val serverId: Int) {
    Jyutping(1),
    Simplified(2),
    Off(0),
    ;

    companion object {
        fun fromServerId(serverId: Int?): CantoneseScript {
            // A null or unmatched id, such as 5, yields Jyutping.
            return entries.find { it.serverId == serverId } ?: Jyutping
        }

        fun serverIdForName(name: String): Int? {
            // Names must match exactly; unknown names give null.
            return entries.find { it.name == name }?.serverId
        }
    }
}
