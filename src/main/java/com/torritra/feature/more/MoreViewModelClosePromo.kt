/*
 * Adds a suspending MoreViewModel extension that hides the promo banner through promoRepository.
 */
package com.torritra.feature.more

suspend fun MoreViewModel.closePromo() {
    promoRepository.hidePromoBanner()
}
