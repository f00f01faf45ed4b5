package com.torritra.feature.imports

import android.content.ContentResolver
import android.graphics.Bitmap
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import com.google.mlkit.vision.text.TextRecognizer
import com.torritra.core.data.domain.DataResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads the text of scanned pages. Each script's language has its pipelines, tried in turn until
 * one reads every page; other languages (Latin script) take the "default" ones.
 */
@Singleton
class TextRecognitionManager @Inject constructor() {
    /** Reads one page: its text, or null or blank when it finds none. */
    fun interface Pipeline {
        suspend fun recognize(bitmap: Bitmap): String?
    }

    /** The recognizer that the steps bound to the manager share. */
    val recognizer by lazy { TextRecognizer() }

    val pipelines: Map<String, List<() -> Pipeline>> = mapOf(
        "default" to listOf(DefaultOwnRecognizerPipelineProvider(this), DefaultSharedRecognizerPipelineProvider(this)),
        "zh" to listOf(ChineseOwnRecognizerPipelineProvider(this), ChineseSharedRecognizerPipelineProvider(this)),
        "ja" to listOf(JapaneseOwnRecognizerPipelineProvider(this), JapaneseSharedRecognizerPipelineProvider(this)),
        "ko" to listOf(KoreanOwnRecognizerPipelineProvider(this), KoreanSharedRecognizerPipelineProvider(this)),
        "hi" to listOf(HindiOwnRecognizerPipelineProvider(this), HindiSharedRecognizerPipelineProvider(this)),
    )

    /** The text of [pages] in [language], the pages' texts joined. */
    fun recognize(language: String, pages: List<GmsDocumentScanningResult.Page>, contentResolver: ContentResolver): Flow<DataResource<String>> =
        flow { recognizeDocumentPages(this@TextRecognitionManager, language, pages, contentResolver) }.flowOn(Dispatchers.IO)
}

/** Reads a page with a recognizer of its own. */
internal class PipelineStepWithoutReceiver : TextRecognitionManager.Pipeline {
    override suspend fun recognize(bitmap: Bitmap): String? = TextRecognizer().process(bitmap)
}

/** Reads a page with the manager's shared recognizer. */
internal class PipelineStepWithReceiver(private val manager: TextRecognitionManager) : TextRecognitionManager.Pipeline {
    override suspend fun recognize(bitmap: Bitmap): String? = manager.recognizer.process(bitmap)
}
