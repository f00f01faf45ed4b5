/*
 * Lists the sort orders for library content.
 */
package com.torritra.core.model.library

enum class SortType {
    New,
    MyLessons,
    MyCourses,
    Collection,
}
