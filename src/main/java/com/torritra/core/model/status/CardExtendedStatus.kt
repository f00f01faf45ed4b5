/*
 * Pairs each card status with an integer value; Null carries -1.
 */
package com.torritra.core.model.status

enum class CardExtendedStatus(val value: Int) {
    Null(-1),
    NotKnown(0),
    Known(3),
}
