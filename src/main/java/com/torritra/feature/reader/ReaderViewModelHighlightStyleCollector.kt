/*
 * Writes each highlight style received from ReaderViewModelHighlightStyleFlow into the view
 * model's highlightStyle value, replacing the previous one.
 */
package com.torritra.feature.reader

import com.torritra.core.model.settings.LessonHighlightStyle

public class ReaderViewModelHighlightStyleCollector(
  private val viewModel: ReaderViewModel,
) : suspend (LessonHighlightStyle) -> Unit {
  public override suspend fun invoke(value: LessonHighlightStyle) {
    viewModel.highlightStyle.value = value
  }
}
