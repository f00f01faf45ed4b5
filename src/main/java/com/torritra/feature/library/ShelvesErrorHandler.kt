/*
 * Handles a throwable only by printing its stack trace.
 */
package com.torritra.feature.library

class ShelvesErrorHandler {
    suspend operator fun invoke(
        throwable: Throwable
    ) {
        throwable.printStackTrace()
    }
}
