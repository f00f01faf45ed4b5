/*
 * Shows a popup menu of course actions as soon as the sheet is constructed, or nothing when the
 * anchor is null. Each capability flag decides which enum entries appear. An entry's ordinal is
 * both its menu item id and the index of its title in the string array, so a tap maps back to the
 * entry.
 */
package com.torritra.feature.collections

import android.view.View
import android.widget.PopupMenu

/**
 * The course's menu, shown over [anchor] (none without one) as soon as it is made: the actions that the can flags
 * allow; the one tapped goes to [onSelected].
 */
class CourseMenuSheet(
    canSave: Boolean,
    canPlay: Boolean,
    canReport: Boolean,
    canBlacklist: Boolean,
    anchor: View?,
    onSelected: (CourseOverviewMenuItem) -> Unit,
) {
    init {
        if (anchor != null) show(anchor, canSave, canPlay, canReport, canBlacklist, onSelected)
    }

    private fun show(
        anchor: View,
        canSave: Boolean,
        canPlay: Boolean,
        canReport: Boolean,
        canBlacklist: Boolean,
        onSelected: (CourseOverviewMenuItem) -> Unit,
    ) {
        // Entries keep their enum order. SaveAllLessons and RemoveAllLessons both depend on
        // canSave, and any entry not listed here is always shown.
        val items = CourseOverviewMenuItem.entries.filter {
            when (it) {
                CourseOverviewMenuItem.SaveAllLessons, CourseOverviewMenuItem.RemoveAllLessons -> canSave
                CourseOverviewMenuItem.PlayCourseAudio -> canPlay
                CourseOverviewMenuItem.Report -> canReport
                CourseOverviewMenuItem.Blacklist -> canBlacklist
                else -> true
            }
        }
        // Titles are looked up by ordinal, so the array needs one title per enum entry, in the
        // same order.
        val titles = anchor.resources.getStringArray(R.array.course_menu_items)
        PopupMenu(anchor.context, anchor).apply {
            items.forEach { menu.add(0, it.ordinal, 0, titles[it.ordinal]) }
            // The item id is the ordinal set when the item was added, so entries[itemId] is the
            // tapped entry; returning true marks the click as handled.
            setOnMenuItemClickListener { onSelected(CourseOverviewMenuItem.entries[it.itemId]).let { true } }
            show()
        }
    }
}
