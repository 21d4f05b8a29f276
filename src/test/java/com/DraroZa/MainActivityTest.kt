/*
 * Each test calls start, which writes album art and a data.json tree into a new temporary folder,
 * points the firebase.database.file and firebase.storage.dir properties at them, builds
 * MainActivity and idles the main looper so the database reads posted during setup have been
 * delivered. setUp registers Picasso's provider and the stream URL with ShadowMediaPlayer, and
 * records every MediaPlayer in player as it is created, which is how tests reach the app's player.
 * tearDown clears both properties so later tests read the default data again. Ads are counted
 * through the log lines tagged InterstitialAd.
 */
package com.DraroZa

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.DraroZa.Activities.MainActivity
import com.DraroZa.Fragments.AboutRadioFragment
import com.DraroZa.Fragments.NewsFragment
import com.DraroZa.Fragments.RadioPlayerFragment
import com.DraroZa.Fragments.TimelineFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Uses MainActivity as a user would, with a data file and a storage folder of its own. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Must match the URL that start writes into data.json, because ShadowMediaPlayer fails for a
     * data source that setUp has not registered.
     */
    private val url = "https://radio.test/live.mp3"
    /**
     * Holds the most recently created MediaPlayer; each new one replaces it, so after the player
     * screen is rebuilt it points at the newer one.
     */
    private var player: MediaPlayer? = null

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo())
        // Set before any activity is built so the app's first MediaPlayer is already caught.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
    }

    @After
    fun tearDown() {
        // System properties are global to the JVM, so they must not leak into later tests.
        System.clearProperty("firebase.database.file")
        System.clearProperty("firebase.storage.dir")
    }

    /**
     * A null streamUrl writes RadioURL as an empty object with no URL key, while an empty string
     * writes URL as "".
     */
    private fun start(streamUrl: String? = url, albumArt: ByteArray = File("stubs/firebase-storage/radio-image.png").readBytes()): MainActivity {
        // A new folder for each call, so two starts in one test, as in
        // emptyOrMissingUrlHidesThePlayButton, do not share files.
        val dir = Files.createTempDirectory("radio").toFile()
        File(dir, "radio-image.png").writeBytes(albumArt)
        // The news keys are written b before a so the list test can show that rows follow key
        // order, not file order.
        File(dir, "data.json").writeText("""{"RadioName": {"Name": "Test FM"}, "RadioInformation": {"Information": "On air"},
            "RadioURL": {${streamUrl?.let { "\"URL\": \"$it\"" } ?: ""}}, "AboutRadio": {"About": "About Test FM"},
            "news": {"b": {"caption": "News B", "description": "Second"}, "a": {"caption": "News A", "description": "First"}},
            "timeline": {"x": {"caption": "Event X", "description": "Only"}}}""")
        // Set before the activity is built, since the database and storage reads look these
        // properties up when they run.
        System.setProperty("firebase.database.file", File(dir, "data.json").path)
        System.setProperty("firebase.storage.dir", dir.path)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun select(activity: MainActivity, item: Int) {
        // Setting selectedItemId selects the item as a tap would, so the bar's listener swaps the
        // fragment; idling then delivers the new screen's reads.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item
        idle()
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * createdFromResId is the resource the drawable was made from, so the icon can be compared
     * with R.drawable.ic_play or ic_pause.
     */
    private fun playButtonImage(activity: MainActivity) =
        shadowOf(activity.findViewById<ImageButton>(R.id.buttonPlay).drawable).createdFromResId

    /**
     * Each shown interstitial logs one line under this tag, so the count is the number of ads
     * shown so far.
     */
    private fun adsShown() = ShadowLog.getLogsForTag("InterstitialAd").size

    @Test
    fun bottomBarShowsEachItemsFragment() {
        val activity = start()
        val shown = { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.javaClass }
        assertEquals(RadioPlayerFragment::class.java, shown())
        // Ends on the player item, so going back to the first screen is checked too.
        for ((item, fragment) in listOf(R.id.news to NewsFragment::class.java, R.id.timeline to TimelineFragment::class.java,
                R.id.about to AboutRadioFragment::class.java, R.id.player to RadioPlayerFragment::class.java)) {
            select(activity, item)
            assertEquals(fragment, shown())
            assertEquals(item, activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        }
    }

    @Test
    fun playerShowsTitleInfoAndAlbumArt() {
        val activity = start()
        assertEquals("Test FM", text(activity, R.id.textTitle))
        assertEquals("On air", text(activity, R.id.textInfo))
        assertNotNull(activity.findViewById<RoundedImageView>(R.id.imageAlbumArt).drawable)
    }

    @Test
    fun albumArtOverOneMegabyteIsLeftEmpty() {
        // 1,048,577 bytes, one over 1024 × 1024; the art must be refused and the image left
        // without a drawable.
        val activity = start(albumArt = ByteArray(1024 * 1024 + 1))
        assertNull(activity.findViewById<RoundedImageView>(R.id.imageAlbumArt).drawable)
    }

    @Test
    fun playStartsTheStreamAndStopEndsItAndShowsTheAd() {
        val activity = start()
        val button = activity.findViewById<ImageButton>(R.id.buttonPlay)
        button.performClick()
        assertTrue(player!!.isPlaying)
        assertEquals(R.drawable.ic_pause, playButtonImage(activity))
        assertEquals(0, adsShown())

        button.performClick()
        assertFalse(player!!.isPlaying)
        assertEquals(R.drawable.ic_play, playButtonImage(activity))
        // Stopping swaps back to the play icon and shows exactly one interstitial.
        assertEquals(1, adsShown())

        // A tap before the stream is prepared again starts nothing.
        button.performClick()
        assertFalse(player!!.isPlaying)
        assertEquals(R.drawable.ic_play, playButtonImage(activity))
        // Idling lets the pending preparation complete, after which a tap starts playback again.
        idle()
        button.performClick()
        assertTrue(player!!.isPlaying)
    }

    @Test
    fun leavingTheScreenStopsItsStream() {
        val activity = start()
        // Captured before leaving, because leaving and returning replace player with a newly
        // created one.
        val first = player!!
        activity.findViewById<ImageButton>(R.id.buttonPlay).performClick()
        select(activity, R.id.news)
        select(activity, R.id.player)
        assertFalse(first.isPlaying)
        // Reference comparison: returning to the player screen must have created a different
        // MediaPlayer.
        assertTrue(first !== player)
    }

    @Test
    fun emptyOrMissingUrlHidesThePlayButton() {
        // null leaves out the URL key and "" writes an empty URL; both must hide the button.
        for (streamUrl in listOf("", null)) {
            val activity = start(streamUrl = streamUrl)
            assertEquals(View.GONE, activity.findViewById<ImageButton>(R.id.buttonPlay).visibility)
        }
    }

    @Test
    fun screensLeftBeforeTheirDataArrivesIgnoreIt() {
        val activity = start()
        select(activity, R.id.news)
        val bottomBar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // No idle between selections, so the player and about screens are left before their posted
        // reads run; those late results must not change the final screen.
        for (item in listOf(R.id.player, R.id.about, R.id.timeline)) {
            bottomBar.selectedItemId = item
        }
        idle()
        assertEquals(TimelineFragment::class.java, activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.javaClass)
    }

    @Test
    fun onlyTheUsersDragSetsTheVolume() {
        val activity = start()
        val seekBar = activity.findViewById<SeekBar>(R.id.playerSeekBar)
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        // fromUser true with progress 40 sets both channels to 0.4f.
        listener.onProgressChanged(seekBar, 40, true)
        assertEquals(0.4f, shadowOf(player).leftVolume)
        assertEquals(0.4f, shadowOf(player).rightVolume)
        // A change not made by the user, here to progress 90, leaves the volume at 0.4f.
        listener.onProgressChanged(seekBar, 90, false)
        assertEquals(0.4f, shadowOf(player).leftVolume)
    }

    @Test
    fun shareOpensTheChooserWithTheStoreLink() {
        val activity = start()
        activity.findViewById<ImageButton>(R.id.shareButton).performClick()
        // The share intent arrives wrapped in a chooser, under EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share via:", chooser.getStringExtra(Intent.EXTRA_TITLE))
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id=com.DraroZa"))
    }

    /**
     * Returns each row as "caption: description" once the list's data has arrived, which the
     * hidden progress bar shows.
     */
    private fun rowsOf(activity: MainActivity, item: Int): List<String> {
        select(activity, item)
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.tableView)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressBar).visibility)
        // Reads the row views the RecyclerView has attached, in their on-screen order.
        return (0 until list.childCount).map {
            val row = list.getChildAt(it)
            row.findViewById<TextView>(R.id.titleText).text.toString() + ": " + row.findViewById<TextView>(R.id.descriptionText).text
        }
    }

    @Test
    fun newsShowsOneCardARowInKeyOrder() {
        // Keys a and b sort so that News A comes first, though b is written first.
        assertEquals(listOf("News A: First", "News B: Second"), rowsOf(start(), R.id.news))
    }

    @Test
    fun timelineShowsOneCardARow() {
        assertEquals(listOf("Event X: Only"), rowsOf(start(), R.id.timeline))
    }

    @Test
    fun aboutShowsNameAndAboutText() {
        val activity = start()
        select(activity, R.id.about)
        assertEquals("Test FM", text(activity, R.id.textTitle))
        assertEquals("About Test FM", text(activity, R.id.textInfo))
        assertNotNull(activity.findViewById<RoundedImageView>(R.id.imageAlbumArt).drawable)
    }

    @Test
    fun backPressShowsTheInterstitialOnce() {
        val activity = start()
        // The first back press shows one interstitial; a second must not show another.
        activity.onBackPressed()
        assertEquals(1, adsShown())
        activity.onBackPressed()
        assertEquals(1, adsShown())
    }
}
