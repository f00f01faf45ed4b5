/*
 * Reports a shelf error by printing the throwable's stack trace.
 */
package com.torritra.feature.library

internal fun Throwable.logShelfError() {
    printStackTrace()
}
