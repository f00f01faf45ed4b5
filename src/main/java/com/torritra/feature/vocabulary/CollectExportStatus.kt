package com.torritra.feature.vocabulary

import kotlinx.coroutines.flow.collectLatest

/** Collects [VocabularyViewModel.exportStatus] and shows a toast for each status. */
internal suspend fun VocabularyFragment.collectExportStatus() =
    viewModel.exportStatus.collectLatest { showExportStatusToast(it) }
