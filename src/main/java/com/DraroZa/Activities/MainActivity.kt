package com.DraroZa.Activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.DraroZa.Fragments.RadioPlayerFragment
import com.DraroZa.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, before any back press can reach loadAds().
     */
    private lateinit var mInterstitialAd : InterstitialAd


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this, this.getString(R.string.AdMobAppId))

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = this.getString(R.string.AdMobAppInterstitialId)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        loadFragment(RadioPlayerFragment())


        val bottomNavigation : BottomNavigationView = findViewById(R.id.bottom_navigation)
        // Returning false leaves every item unselected, so the RadioPlayerFragment loaded above
        // stays in the container.
        bottomNavigation.setOnNavigationItemSelectedListener { _ ->
            return@setOnNavigationItemSelectedListener false
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The ad is shown only after the default back handling has run.
        this.loadAds()
    }

    private fun loadFragment(fragment: Fragment){
        val transaction = this.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer,fragment)
        transaction.commit()
    }

    private fun loadAds(){
            // The ad is requested only once, in onCreate; until it finishes loading, back presses
            // show nothing.
            if(mInterstitialAd.isLoaded){
                mInterstitialAd.show()
            }
    }
}
