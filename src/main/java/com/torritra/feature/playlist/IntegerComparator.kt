/*
 * Orders nullable integers ascending, placing null before every non-null value.
 */
package com.torritra.feature.playlist

class IntegerComparator : Comparator<Int?> {
	override fun compare(p0: Int?, p1: Int?): Int {
		return compareValues(p0, p1)
	}
}
