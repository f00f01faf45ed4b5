package com.torritra.feature.search

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/** What the search's rows hand to the screen: taps on results, blacklist cards, filters and tabs. */
interface SearchInteraction {
    fun onLessonEvent(item: SearchAdapter.AdapterItem.Lesson, event: LessonEvent)
    fun onLessonAction(item: SearchAdapter.AdapterItem.Lesson, action: LessonAction)
    fun onCourseAction(item: SearchAdapter.AdapterItem.Course, action: CourseAction)
    fun onCourseEvent(item: SearchAdapter.AdapterItem.Course)
    fun onBlacklistCardAction(item: SearchAdapter.AdapterItem, action: BlacklistCardAction)
    /** [sort] is the chosen order's label, as the spinner shows it. */
    fun onSortClick(sort: String)
    fun onLevelsClick()
    fun onTabClick(tab: SelectableTab)
    fun onSearch(query: String)
}

/** A tap on a lesson row's parts. */
enum class LessonEvent { Text, AddBookmark, Audio, Like, Buy }

enum class LessonAction { Downloads }

enum class CourseAction { CoursePage, CourseDownload, CourseDelete }

/** A blacklisted course or source: open it, or take it off the blacklist. */
enum class BlacklistCardAction { DeleteAuthor, OpenAuthor, DeleteCourse, OpenCourse }

/** The search field's search key hands the typed query to the screen. */
class SearchEditorActionListener(private val adapter: SearchAdapter) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
        adapter.interaction.onSearch(view.text.toString().trim())
        return true
    }
}
