/*
 * Lists the kinds of review as plain constants without attached values.
 */
package com.torritra.core.model.review

enum class ReviewType {
    Page,
    SrsDue,
    All,
    VocabularySRS,
    VocabularyPhrases,
    VocabularyAll,
    Integrated,
}
