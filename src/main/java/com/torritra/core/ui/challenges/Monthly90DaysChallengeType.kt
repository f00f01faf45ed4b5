/*
 * Lists four monthly 90-days challenge types, each pairing a lowercase-style string value with the
 * string resource id used as its title.
 */
package com.torritra.core.ui.challenges

import com.torritra.core.ui.R

enum class Monthly90DaysChallengeType(val value: String, val title: Int) {
    EarnedCoins("earnedCoins", R.string.challenges_monthly_90_days_earned_coins),
    LingQs("lingqs", R.string.challenges_monthly_90_days_lingqs),
    Listening("listening", R.string.challenges_monthly_90_days_listening),
    Reading("reading", R.string.challenges_monthly_90_days_reading)
}
