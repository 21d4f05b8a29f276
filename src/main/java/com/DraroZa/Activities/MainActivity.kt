/*
 * Hosts one fragment at a time in fragmentContainer, starting with the radio player, and swaps it
 * when a bottom navigation item is chosen. On creation it initializes the ads SDK and begins
 * loading one interstitial ad. That ad is shown later, only when back is pressed and loading has
 * finished. loadFragment is the single path for swapping screens, and loadAds relies on
 * mInterstitialAd having been set in onCreate.
 */
package com.DraroZa.Activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.DraroZa.Fragments.AboutRadioFragment
import com.DraroZa.Fragments.NewsFragment
import com.DraroZa.Fragments.RadioPlayerFragment
import com.DraroZa.Fragments.TimelineFragment
import com.DraroZa.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any use; being lateinit, reading it before then throws.
     */
    private lateinit var mInterstitialAd : InterstitialAd


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this, this.getString(R.string.AdMobAppId))

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = this.getString(R.string.AdMobAppInterstitialId)
        // Loading runs asynchronously, so the ad may not be ready by the first back press, and
        // loadAds then does nothing.
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        loadFragment(RadioPlayerFragment())


        val bottomNavigation : BottomNavigationView = findViewById(R.id.bottom_navigation)
        // Loads the chosen item's fragment into the container; returning true shows the item as
        // selected.
        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            loadFragment(when (item.itemId) {
                R.id.news -> NewsFragment()
                R.id.timeline -> TimelineFragment()
                R.id.about -> AboutRadioFragment()
                else -> RadioPlayerFragment()
            })
            return@setOnNavigationItemSelectedListener true
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        this.loadAds()
    }

    private fun loadFragment(fragment: Fragment){
        val transaction = this.supportFragmentManager.beginTransaction()
        // replace removes whatever fragment is already in the container, so each selection shows
        // the freshly built fragment passed in.
        transaction.replace(R.id.fragmentContainer,fragment)
        transaction.commit()
    }

    fun loadAds(){
            if(mInterstitialAd.isLoaded){
                mInterstitialAd.show()
            }
    }
}
