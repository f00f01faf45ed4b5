/*
 * Acts as a function that returns a PipelineStepWithReceiver pipeline built on the
 * TextRecognitionManager given at construction.
 */
package com.torritra.feature.imports

internal class DefaultSharedRecognizerPipelineProvider(private val receiver: TextRecognitionManager) :
    () -> TextRecognitionManager.Pipeline {
    override fun invoke(): TextRecognitionManager.Pipeline {
        return PipelineStepWithReceiver(receiver)
    }
}
