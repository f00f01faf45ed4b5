package com.torritra.core.model.status

/**
 * A card's learning status, from new to known; ignored terms lie outside that range.
 */
enum class CardStatus(val value: Int) {
    New(0),
    Recognized(1),
    Familiar(2),
    Learned(3),
    Known(4),
    Ignored(5),
}
