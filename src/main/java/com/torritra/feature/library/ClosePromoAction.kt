/*
 * Dismisses the current promo by passing the call straight to the promo repository.
 */
package com.torritra.feature.library

class ClosePromoAction(private val model: LibraryViewModel) {

    suspend operator fun invoke() {
        model.promoRepository.dismissPromo()
    }
}
