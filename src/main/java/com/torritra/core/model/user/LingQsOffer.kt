package com.torritra.core.model.user

/**
 * Offer of LingQs and the amount it grants
 */
enum class LingQsOffer {
  LimitOffer,
  Day;

  /**
   * LimitOffer grants 20 and Day grants 5.
   */
  fun amount(): Int = when (this) {
    LimitOffer -> LINGQS_LIMIT_OFFER_AMOUNT
    Day -> LINGQS_DAY_AMOUNT
  }

  companion object {
    internal const val LINGQS_LIMIT_OFFER_AMOUNT = 20
    internal const val LINGQS_DAY_AMOUNT = 5
  }
}
