package com.torritra.feature.lessoninfo

import java.util.Locale

internal class LessonInfoPairCollector(
    private val fragment: LessonInfoFragment
) : suspend (Pair<Int, Int>) -> Unit {

    // Shows the lesson-complete alert for the (completed, total) pair.
    override suspend fun invoke(pair: Pair<Int, Int>) {
        val completed = pair.first
        val total = pair.second
        val builder = w7.b_2(fragment.X())
        builder.h(fragment.t(com.torritra.feature.lessoninfo.R.string.lesson_complete_title))
        // The completed count fills the first format argument and the total fills the second, so
        // the string resource must take them in that order.
        val objArr = arrayOf<Any>(completed, total)
        val string = String.format(
            Locale.getDefault(),
            fragment.t(com.torritra.feature.lessoninfo.R.string.lesson_info_not_complete_body),
            *objArr
        )
        // The formatted body is written straight into the builder's alert fields instead of going
        // through a setter.
        builder.a.g = string
        val lessonInfoConfirmListener = LessonInfoConfirmListener(fragment)
        builder.f(fragment.t(com.torritra.feature.lessoninfo.R.string.lesson_info_complete_lesson), lessonInfoConfirmListener)
        builder.d(fragment.t(com.torritra.feature.lessoninfo.R.string.Cancel), LessonInfoCancelListener)
        builder.a()
    }
}
