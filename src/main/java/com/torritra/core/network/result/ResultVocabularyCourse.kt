package com.torritra.core.network.result

import com.squareup.moshi.JsonClass

/**
 * A course that holds terms of the user's vocabulary, as the vocabulary filters list it.
 */
@JsonClass(generateAdapter = true)
data class ResultVocabularyCourse(
    val id: Int = 0,
    val type: String? = null,
    val title: String? = null,
    val description: String? = null,
    val tags: List<String>? = null,
    val sharedById: String? = null,
    val sharedByName: String? = null,
    val sharedByImageUrl: String? = null,
    val sharedByRole: String? = null,
    val providerId: Int? = 0,
    val providerDescription: String? = null,
    val originalImageUrl: String? = null,
    val providerImageUrl: String? = null,
    val cardsCount: Int = 0,
    val rosesCount: Int = 0,
    val lessonsCount: Int = 0,
    val newWordsCount: Int = 0,
    val duration: Int? = 0,
    val level: String? = null,
    val owner: String? = null,
    val price: Int = 0,
    val status: String? = null,
    val url: String? = null,
    val pos: Int = 0,
    val imageUrl: String? = null,
    val isAvailable: Boolean = false,
)
