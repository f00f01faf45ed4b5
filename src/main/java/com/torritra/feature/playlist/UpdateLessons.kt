/*
 * Recomputes the lesson list once, without suspending and without a loading check.
 */
package com.torritra.feature.playlist

internal fun updateLessons(model: PlaylistViewModel)  {
  val value = model.lessonsOf()
  model.lessons.value = value
}
