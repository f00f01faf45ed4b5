/*
 * Adds LingQsOfferFragment over MainActivity's content and waits up to 20 seconds for its title to
 * be filled in. It then checks that the title is get_lingqs_title formatted with 20, clicks the
 * close button, and expects the fragment to be gone.
 */
package com.torritra.core.premium

import android.widget.TextView
import com.torritra.MainActivity
import com.torritra.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The extra cards offer, shown over the screen under its class name's tag as the reader shows it. */
@RunWith(RobolectricTestRunner::class)
class LingQsOfferFragmentTest {
    @Test
    fun showsTheOfferAndCloses() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tag = LingQsOfferFragment::class.java.name
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, LingQsOfferFragment(), tag).addToBackStack(tag).commit()
        ShadowLooper.idleMainLooper()
        val view = activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        val end = System.currentTimeMillis() + 20_000
        // The loop ends on a non-empty title or at the deadline; the assertion after it reports a
        // timeout.
        while (view.requireViewById<TextView>(R.id.tv_title).text.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals(activity.getString(R.string.get_lingqs_title, 20), view.requireViewById<TextView>(R.id.tv_title).text.toString())

        view.requireViewById<TextView>(R.id.btn_close).performClick()
        ShadowLooper.idleMainLooper()
        // Null only once the close button has removed the fragment.
        assertNull(activity.supportFragmentManager.findFragmentByTag(tag))
    }
}
