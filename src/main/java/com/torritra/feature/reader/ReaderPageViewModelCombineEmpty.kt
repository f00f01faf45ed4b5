/*
 * Runs no code, so each value collected by collectCombined ends here.
 */
package com.torritra.feature.reader

internal fun combineEmpty() {
}
