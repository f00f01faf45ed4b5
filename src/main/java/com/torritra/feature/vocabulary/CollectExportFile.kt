package com.torritra.feature.vocabulary

import kotlinx.coroutines.flow.collectLatest

/** Collects [VocabularyViewModel.exportFile] and shares each file. */
internal suspend fun VocabularyFragment.collectExportFile() = viewModel.exportFile.collectLatest { file ->
    shareFile(file)
}
