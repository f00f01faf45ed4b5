/*
 * Prints the stack trace of a failed sentences flow.
 */
package com.torritra.feature.reader

internal fun logSentencesError(e: Throwable) {
    e.printStackTrace()
}
