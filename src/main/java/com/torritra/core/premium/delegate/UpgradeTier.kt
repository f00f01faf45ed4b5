/*
 * Tiers that PromoBannerDelegateImpl derives from purchases and the account.
 */
package com.torritra.core.premium.delegate

enum class UpgradeTier {
    FREE,
    PREMIUM_NOT_GOOGLE,
    PREMIUM_1_MONTH,
    PREMIUM_6_MONTH,
    PREMIUM_YEAR
}
