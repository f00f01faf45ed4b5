package com.torritra.core.model.vocabulary

/**
 * How a vocabulary search matches its terms.
 */
enum class VocabularySearch {
    Contains,
}
