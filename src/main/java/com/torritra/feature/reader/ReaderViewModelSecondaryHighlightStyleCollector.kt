package com.torritra.feature.reader

import com.torritra.core.model.settings.LessonHighlightStyle

public class ReaderViewModelSecondaryHighlightStyleCollector(
  private val viewModel: ReaderViewModel,
) : suspend (LessonHighlightStyle) -> Unit {
  public override suspend fun invoke(value: LessonHighlightStyle) {
    // Only the secondary style is set here; the primary one is set by ReaderViewModelHighlightStyleCollector.
    viewModel.secondaryHighlightStyle.value = value
  }
}
