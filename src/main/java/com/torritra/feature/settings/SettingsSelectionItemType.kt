/*
 * Names the five kinds of row a settings selection list can hold.
 */
package com.torritra.feature.settings

enum class SettingsSelectionItemType {
    Title,
    Selection,
    FontDownloadSelection,
    TopicSelection,
    Switch
}
