package numbers

import java.math.BigDecimal
import java.math.RoundingMode

/** This number rounded, half up, to [places] decimal places. */
fun Double.roundTo(places: Int): Double = BigDecimal.valueOf(this).setScale(places, RoundingMode.HALF_UP).toDouble()
