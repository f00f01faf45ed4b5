/*
 * Offers three theme choices as plain constants without attached values.
 */
package com.torritra.core.model.settings

enum class Theme {
    Light,
    Dark,
    System,
}
