/*
 * Supplies one shared, stateless function object, exposed as a static field, that maps any input
 * to null.
 */
package com.torritra.feature.reader.stats

/** Yields null for every item. */
class LessonCompleteVocabularyDefaultKey : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null

  companion object {
    @JvmField
    val instance = LessonCompleteVocabularyDefaultKey()
  }
}
