/*
 * Emits one topic toggle row per FeedTopic, each carrying the enum itself rather than a string
 * value.
 */
package com.torritra.feature.settings

import com.torritra.core.model.FeedTopic
import kotlinx.coroutines.flow.FlowCollector
import topics.topicKey

suspend fun SettingsSelectionViewModel.topicItems(selectedTopics: Set<String>, collector: FlowCollector<List<SettingsSelectionItem.TopicUpdate>>) {
    val topics = FeedTopic.values()
    val items = mutableListOf<SettingsSelectionItem.TopicUpdate>()

    // topicKey() serves both as the row text and as the lookup into selectedTopics, so the set
    // must hold those keys.
    topics.forEachIndexed { _, topic ->
        items += SettingsSelectionItem.TopicUpdate(
            key = ViewKeys.Topics,
            text = topic.topicKey(),
            isSelected = selectedTopics.contains(topic.topicKey()),
            topic = topic
        )
    }
    collector.emit(items)
}
