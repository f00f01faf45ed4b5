/*
 * A singleton function of no arguments whose invoke returns without doing anything.
 */
package com.torritra.feature.reader

object NoOpActionA : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
