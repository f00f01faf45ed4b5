/*
 * Eight kinds of highlight as a plain enum with no fields or methods.
 */
package com.torritra.core.model.onboarding

enum class HighlightType {
    Indicator,
    Focus,
    Hand,
    HandCentered,
    HandSwipe,
    HandSwipeTopDown,
    Incentive,
    Nothing
}
