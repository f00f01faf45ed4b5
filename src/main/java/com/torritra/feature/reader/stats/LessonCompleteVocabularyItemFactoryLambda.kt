/*
 * Resolves a list index to its item and returns whatever itemFactory yields for that item.
 */
package com.torritra.feature.reader.stats

class LessonCompleteVocabularyItemFactoryLambda(
  val itemFactory: LessonCompleteVocabularyDefaultKey,
  val items: List<*>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    val item = items[index]
    return itemFactory(item)
  }
}
