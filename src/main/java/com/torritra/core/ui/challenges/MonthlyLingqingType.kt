/*
 * Defines bronze, silver and gold lingqing tiers, each with a lowercase string value, a title
 * string resource and a color resource.
 */
package com.torritra.core.ui.challenges

import com.torritra.core.ui.R

enum class MonthlyLingqingType(val value: String, val title: Int, val color: Int) {
    Bronze("bronze", R.string.challenges_monthly_lingqing_bronze, R.color.bronze),
    Silver("silver", R.string.challenges_monthly_lingqing_silver, R.color.silver),
    Gold("gold", R.string.challenges_monthly_lingqing_gold, R.color.gold)
}
