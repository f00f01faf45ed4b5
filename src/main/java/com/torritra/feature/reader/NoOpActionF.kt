/*
 * A singleton function of no arguments whose invoke performs no work at all.
 */
package com.torritra.feature.reader

object NoOpActionF : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
