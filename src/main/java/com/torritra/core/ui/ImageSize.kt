package com.torritra.core.ui

/** Which of an item's images a view loads: the scaled one for rows and cards, or the original. */
enum class ImageSize {
    Medium,
    Original,
}
