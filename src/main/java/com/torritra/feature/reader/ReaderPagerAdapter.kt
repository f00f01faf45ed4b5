/*
 * Feeds ViewPager2 one ReaderPageFragment per entry of data; each fragment gets only its position,
 * not the page itself.
 */
package com.torritra.feature.reader

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The reader's pages, a ReaderPageFragment each. */
class ReaderPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    var data: List<LessonPage> = emptyList()

    override fun getItemCount() = data.size

    override fun createFragment(position: Int) = ReaderPageFragment.newInstance(position)
}
