/*
 * Fixed set of four constants naming the source kind of a user import.
 */
package com.torritra.feature.imports.data

enum class UserImportSourceType {
    URL,
    Scan,
    Text,
    File
}
