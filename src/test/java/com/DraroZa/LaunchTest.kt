/*
 * Two tests of splash_activity: one polls until the splash finishes, checks that it started
 * MainActivity and builds MainActivity from that same intent to read the player's texts; the other
 * presses back at once and checks that nothing is started four seconds later.
 */
package com.DraroZa

import android.os.Looper
import android.widget.TextView
import com.DraroZa.Activities.MainActivity
import com.DraroZa.Activities.splash_activity
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Starts the app from its launcher activity with the stand-in data of stubs/, follows the splash
 * screen to MainActivity and prints what the player shows.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun splashStartsMainActivityAfterItsWait() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // ShadowMediaPlayer refuses a data source it has no media info for, so the stream URL of
        // the default data is registered first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://stream.example.com/live.mp3"), ShadowMediaPlayer.MediaInfo())
        val splash = Robolectric.buildActivity(splash_activity::class.java).setup().get()
        val started = System.currentTimeMillis()
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // Sleeps instead of idling the main looper; after 10 seconds it gives up and the next
        // assertion fails.
        while (!splash.isFinishing && System.currentTimeMillis() - started < 10000) {
            Thread.sleep(50)
        }
        assertTrue(splash.isFinishing)
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Runs the database reads posted to the main looper, which fill in the title and info.
        shadowOf(Looper.getMainLooper()).idle()
        val title = main.findViewById<TextView>(R.id.textTitle).text
        val info = main.findViewById<TextView>(R.id.textInfo).text
        println("Reached MainActivity after ${System.currentTimeMillis() - started} ms: $title - $info")
        assertEquals("Community Radio", title)
        assertEquals("Live now, 24 hours a day", info)
    }

    @Test
    fun backDuringTheWaitStartsNothing() {
        val splash = Robolectric.buildActivity(splash_activity::class.java).setup().get()
        splash.onBackPressed()
        // Waits in real time; the assertion then holds only if the back press dropped the pending
        // start.
        Thread.sleep(4000)
        assertNull(shadowOf(splash).peekNextStartedActivity())
    }
}
