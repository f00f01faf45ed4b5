/*
 * Acts as a function that, each time it is invoked, returns a PipelineStepWithoutReceiver
 * pipeline.
 */
package com.torritra.feature.imports

internal class DefaultOwnRecognizerPipelineProvider(private val receiver: TextRecognitionManager) :
    () -> TextRecognitionManager.Pipeline {
    override fun invoke(): TextRecognitionManager.Pipeline {
        return PipelineStepWithoutReceiver()
    }
}
