/*
 * Enumerates eighteen settings item types; each constant's ordinal is its position here, so
 * reordering changes ordinals.
 */
package com.torritra.feature.settings

enum class SettingsItemType {
    Title,
    Description,
    TitleDescription,
    CategoryTitle,
    Switch,
    SwitchSelection,
    Range,
    Selection,
    Options,
    FontSize,
    TextIcon,
    Divider,
    HintSelection,
    SharedBy,
    UserLogout,
    About,
    UpgradeYearly,
    Feedback
}
