package com.torritra.feature.imports

import android.content.ContentResolver
import android.graphics.ImageDecoder
import android.os.Build
import android.provider.MediaStore

import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import com.torritra.core.data.domain.DataResource

import kotlinx.coroutines.flow.FlowCollector

/** Recognizes all [pages] from the Document Scanner result **/
internal suspend fun FlowCollector<DataResource<String>>.recognizeDocumentPages(
    manager: TextRecognitionManager,
    pipelineKey: String,
    pages: List<GmsDocumentScanningResult.Page>,
    contentResolver: ContentResolver,
) {
    emit(DataResource.loading())
    // Unknown keys fall back to the "default" entry, which must exist or this throws.
    val pipelines = manager.pipelines[pipelineKey] ?: manager.pipelines["default"]!!

    // Execute all pipelines. For each one: sequentially check for a non-blank result.
    (
        pipelines
            .firstNotNullOfOrNull { pipelineProvider ->
                val pipeline = pipelineProvider()
                // Collected fresh per pipeline so a failed attempt leaves no partial pages behind.
                val results = mutableListOf<String>()

                for ((index, page) in pages.withIndex()) {
                    // For each page, load the Bitmap from pageUri and run it in the pipeline.
                    val bitmap = try {
                        // ImageDecoder needs API 28; older devices use the MediaStore loader
                        // instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            val source = ImageDecoder.createSource(contentResolver, page.imageUri)
                            ImageDecoder.decodeBitmap(source)
                        } else {
                            MediaStore.Images.Media.getBitmap(
                                contentResolver,
                                page.imageUri,
                            )
                        }
                    } catch (e: Exception) {
                        // A page that cannot be decoded fails this pipeline, not the whole
                        // recognition.
                        null
                    }

                    bitmap
                        ?.let { safeBitmap ->
                            val text = try {
                                pipeline.recognize(safeBitmap)
                            } catch (e: Exception) {
                                // Recognition errors count as no text, so the next pipeline is
                                // tried.
                                null
                            }
                            if (text.isNullOrBlank()) {
                                return@let null
                            } // Not the right pipeline.
                            results += text.trim()
                            // If there are more pages then separate results with three newlines.
                            if (index < pages.lastIndex) {
                                results += "\n\n\n"
                            }
                        }
                        ?: return@firstNotNullOfOrNull null
                }

                // For pages "a" and "b" this gives "a\n\n\nb"; with no pages it is empty and
                // becomes an error.
                val result = results.joinToString("") // Joins all pages text (split by \n\n\n).
                result
            }
            ?.takeIf { it.isNotBlank() }
            ?.let { emit(DataResource.success(it)) } // Success! (Short circuit)
        ?: emit(DataResource.error(Exception("There was an error extracting text from document"))) // Error :(
    )
}
