/*
 * Tabs of the vocabulary list; declaration order sets each tab's index.
 */
package com.torritra.feature.reader.vocabulary

enum class VocabularyType {
    Cards,
    NewWords,
    All
}
