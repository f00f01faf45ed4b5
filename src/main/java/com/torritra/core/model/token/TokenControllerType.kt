/*
 * Four controller kinds as constants; unlike TextTokenType, their names use capitalized case.
 */
package com.torritra.core.model.token

enum class TokenControllerType {
    Lesson, LessonExpanded, Vocabulary, Review
}
