/*
 * Fixed set of five constants naming kinds of detail for a user import.
 */
package com.torritra.feature.imports.data

enum class UserImportDetailType {
    Languages,
    Title,
    Course,
    Level,
    Tags
}
