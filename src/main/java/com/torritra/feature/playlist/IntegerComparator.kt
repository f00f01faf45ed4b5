package com.torritra.feature.playlist

import com.google.android.gms.internal.measurement.R1_2

/**
 * Accepts nullable values because lesson positions can be null.
 */
class IntegerComparator : Comparator<Int?> {
	override fun compare(p0: Int?, p1: Int?): Int {
		return R1_2.c(p0, p1)
	}
}
