package topics

import com.torritra.core.model.FeedTopic

/** The key that the language's context keeps the topic under. */
fun FeedTopic.topicKey(): String = key
