/*
 * Bundles two stats maps into a Pair, keeping their order.
 */
package com.torritra.feature.reader

private fun combineStatsMaps(
    first: Map<*, *>,
    second: Map<*, *>,
): Pair<Map<*, *>, Map<*, *>> = first to second
