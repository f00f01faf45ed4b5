/*
 * Maps the ratio of a value to its total onto one of four score levels, each carrying a string
 * resource for its label.
 */
package com.torritra.feature.statistics

enum class ActivityScore(
    val label: Int
) {
    Attention(R.string.score_label_1),
    Ok(R.string.score_label_2),
    Almost(R.string.score_label_3),
    Great(R.string.score_label_4);

    companion object {
        /**
         * For example, 30 of 40 gives 0.75, which is Almost. A zero total gives infinity or NaN,
         * which fail every comparison and so land on Great.
         */
        fun fromRatio(value: Double, total: Double): ActivityScore {
            val ratio = value / total
            return when {
                ratio < 0.35 -> {
                    return Attention
                }
                ratio >= 0.35 && ratio < 0.75 -> {
                    return Ok
                }
                ratio >= 0.75 && ratio < 1.0 -> {
                    return Almost
                }
                else -> Great
            }
        }
    }
}
