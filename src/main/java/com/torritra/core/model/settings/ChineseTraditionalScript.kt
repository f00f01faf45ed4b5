/*
 * Links each traditional Chinese script option to an integer serverId, with lookups both ways.
 */
package com.torritra.core.model.settings

enum class ChineseTraditionalScript(val serverId: Int) {
    Pinyin(1),
    Simplified(2),
    Off(0),
    ;

    companion object {
        fun fromServerId(serverId: Int?): ChineseTraditionalScript {
            // A null or unmatched id, such as 5, yields Pinyin.
            return entries.find { it.serverId == serverId } ?: Pinyin
        }

        fun serverIdForName(name: String): Int? {
            // Names must match exactly; unknown names give null.
            return entries.find { it.name == name }?.serverId
        }
    }
}
