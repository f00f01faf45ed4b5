package com.torritra.feature.settings

import com.torritra.core.model.FeedTopic
import topics.topicKey

/** A choice made on the selection screen, as [updateSettingSuspend] saves it. */
sealed class SettingUpdate {
    abstract fun getValue(): String

    /** A picked row: its value. */
    data class Selection(val item: SettingsSelectionItem.Item) : SettingUpdate() {
        override fun getValue(): String = item.value
    }

    /** A feed topic turned on or off. */
    data class TopicUpdate(val topic: FeedTopic) : SettingUpdate() {
        override fun getValue(): String = topic.topicKey()
    }
}
