/*
 * Returns the same fragment it was constructed with on every call.
 */
package com.torritra.feature.lessoninfo

final class LessonInfoFragmentOwnerProvider(
    private val fragment: LessonInfoFragment
) : () -> LessonInfoFragment {

    override fun invoke(): LessonInfoFragment {
        return fragment
    }
}
