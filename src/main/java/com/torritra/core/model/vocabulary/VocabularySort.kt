package com.torritra.core.model.vocabulary

/**
 * The order of the vocabulary list.
 */
enum class VocabularySort {
    AtoZ,
    Newest,
    Status,
    DueDate,
}
