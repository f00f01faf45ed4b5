/*
 * Builds a token's tag rows from its selected tags, its extra tags and the given list, in that
 * order. Each name is lowercased with Locale.ROOT, duplicates and empty names are dropped, and the
 * result is published to allTags. Each name then becomes a Tag with its tagStatus.
 */
package com.torritra.core.token

import com.torritra.core.model.token.TagsResult
import com.torritra.core.model.token.UiToken
import com.torritra.core.token.TagsAdapter
import java.util.Locale

internal suspend inline fun TokenViewModel.buildTagItems(
    tagList: List<String>,
    result: UiToken,
    state: TokenViewState
): List<TagsAdapter.TagItem> {
    val tagItemsList = mutableListOf<TagsAdapter.TagItem>()
    val selectedTags = result.tags().map { it.lowercase(Locale.ROOT) }
    val tagListToUse = result.extraTags().map { it.lowercase(Locale.ROOT) }
    val tagsCommon = selectedTags + tagListToUse
    val vocabList = tagList.map { it.lowercase(Locale.ROOT) }
    val tagsList = (tagsCommon + vocabList).distinct().filter { it.isNotEmpty() }
    allTags.value = tagsList
    tagItemsList.addAll(tagsList.map { TagsAdapter.TagItem.Tag(it, tagStatus(it)) })

    // Card tokens get a leading Header when expanded or when any tag exists.
    if (result is TagsResult && (state == TokenViewState.Expanded || tagItemsList.isNotEmpty()))
        tagItemsList.add(0, TagsAdapter.TagItem.Header())
    return tagItemsList
}
