/*
 * Pairs each word status with its lowercase string form.
 */
package com.torritra.core.model.status

enum class WordStatus(val value: String) {
    New("new"),
    Card("card"),
    Known("known"),
    Ignored("ignored"),
}
