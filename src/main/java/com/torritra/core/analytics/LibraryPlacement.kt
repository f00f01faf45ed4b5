package com.torritra.core.analytics

/** Where a promo shows in the library: at its top, or above or below the "Continue studying" shelf. */
enum class LibraryPlacement(val value: String) {
    Top("top"),
    AboveContinueStudying("above_continue_studying"),
    BelowContinueStudying("below_continue_studying"),
}
