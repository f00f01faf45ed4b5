/*
 * Resolves a list index to its item and returns itemProvider.provide for it; an out-of-range index
 * throws.
 */
package com.torritra.feature.reader.stats

import com.torritra.feature.reader.vocabulary.ItemProvider

class LessonCompleteVocabularyItemProviderLambda(
  val itemProvider: ItemProvider,
  val items: List<*>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any {
    val item = items[index]
    return itemProvider.provide(item)
  }
}
