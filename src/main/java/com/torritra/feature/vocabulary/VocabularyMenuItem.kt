/*
 * Lists five vocabulary menu actions: settings plus four export variants.
 */
package com.torritra.feature.vocabulary

enum class VocabularyMenuItem {
    Settings,
    Export,
    ExportAll,
    ExportAnki,
    ExportAllAnki
}
