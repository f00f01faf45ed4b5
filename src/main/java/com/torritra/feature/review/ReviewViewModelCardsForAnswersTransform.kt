/*
 * Extension that returns its receiver list, or null, exactly as given.
 */
package com.torritra.feature.review

private fun <T> List<T>?.keepCards(combineAll: Boolean): List<T>? = this
