/*
 * A singleton () -> Unit whose invoke returns at once with no side effects.
 */
package com.torritra.feature.reader

object NoOpActionE : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
