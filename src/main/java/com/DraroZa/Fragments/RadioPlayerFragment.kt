/*
 * Plays a live audio stream whose address, title and description come from Firebase Realtime
 * Database, with album art fetched from Firebase Storage. onCreate starts the image download and
 * registers three value listeners, storing each one in the listeners map so onDestroy can detach
 * them and release the player. The URL listener builds a new MediaPlayer on every change and wires
 * the volume seek bar and play button to that player. A prepared flag, shared by the player's
 * prepared callback and the play-button handler, controls whether a tap may call start(). Stopping
 * playback prepares the stream again and asks the hosting MainActivity to load ads.
 */
package com.DraroZa.Fragments

import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.DraroZa.Activities.MainActivity
import com.DraroZa.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.makeramen.roundedimageview.RoundedImageView

class RadioPlayerFragment: Fragment() {

    lateinit var storage: FirebaseStorage
    var url = ""
    var mediaPlayer: MediaPlayer? = null
    /**
     * Keyed by database reference, so each node holds one entry, pairing it with the listener
     * object that removeEventListener needs later.
     */
    private val listeners = HashMap<DatabaseReference, ValueEventListener>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.player_one_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storage = FirebaseStorage.getInstance()
        // Both loads start before the view exists; their callbacks run after onCreateView, and
        // onDestroy removes the database listeners.
        downloadImageFromStorage()
        getRadioData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<TextView>(R.id.textTitle).setText("")
        requireView().findViewById<TextView>(R.id.textInfo).setText("")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here stops the database callbacks, which call requireView(), from running once
        // the fragment is gone; the player is released last.
        for ((ref, listener) in listeners) ref.removeEventListener(listener)
        mediaPlayer?.release()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The share button opens a chooser for a plain-text ACTION_SEND intent carrying a fixed
        // message.
        requireView().findViewById<ImageButton>(R.id.shareButton).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                var intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, "Download Ummah Radio now: https://play.google.com/store/apps/details?id=com.DraroZa&hl=en_GB")
                startActivity(Intent.createChooser(intent, "Share via:"))
            }
        })
    }

    private fun downloadImageFromStorage(){
        val imageRef: StorageReference = storage.getReference("radio-image.png")
        // 1024 * 1024 = 1,048,576 bytes; getBytes fails instead of downloading a file larger than
        // this limit.
        val ONE_MEGABYTE: Long = 1024 * 1024

        imageRef.getBytes(ONE_MEGABYTE).addOnSuccessListener {
                bytes ->
            val assetImageView = (view ?: return@addOnSuccessListener).findViewById<RoundedImageView>(R.id.imageAlbumArt)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size);
            assetImageView.setImageBitmap(bitmap)
        }.addOnFailureListener {
            // A failed download is only printed to standard output, and the image view keeps its
            // layout default.
            System.out.print("!!!COULDN'T LOAD THE IMAGE")
        }
    }

    private fun getRadioData() {
        val database = FirebaseDatabase.getInstance()
        val myRef = database.getReference("RadioName").child("Name")
        val myRadioInformation = database.getReference("RadioInformation").child("Information")
        val myRadioURL = database.getReference("RadioURL").child("URL")

        // addValueEventListener returns the listener it was given, so the map stores the exact
        // object to remove later; it fires once with the current value and again on every change.
        listeners[myRef] = myRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // getValue yields null when the node is missing, and setText(null) shows empty
                // text.
                val value = dataSnapshot.getValue(String::class.java)
                requireView().findViewById<TextView>(R.id.textTitle).setText(value)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.d("!!!---ERROR---!!!", "Failed to read value.", error.toException())
            }
        })

        listeners[myRadioInformation] = myRadioInformation.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val value = dataSnapshot.getValue(String::class.java)
                requireView().findViewById<TextView>(R.id.textInfo).setText(value)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.d("!!!---ERROR---!!!", "Failed to read value.", error.toException())
            }
        })

        listeners[myRadioURL] = myRadioURL.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val value = dataSnapshot.getValue(String::class.java)
                // A missing URL node counts as an empty URL.
                url = value ?: ""
                Log.d("!!!---SUCCESS---!!!", "URL:"+value)

                // A new player is built each time the URL node changes; the previous one is released.
                mediaPlayer?.release()
                var player = MediaPlayer()
                mediaPlayer = player
                // prepared is local to this callback run, so it belongs only to this player and
                // its handlers; a replaced player's state cannot reach the new button handler.
                var prepared = false
                player.setOnPreparedListener { prepared = true }
                player.setAudioStreamType(AudioManager.STREAM_MUSIC)

                // With an empty URL, no data source is set, the seek bar listener is cleared and
                // the play button is hidden.
                if (url != "") {
                        player.setDataSource(url)
                        // prepareAsync() prepares the stream without blocking the main thread.
                        player.prepareAsync()
                        // Playback starts at full volume; the seek bar lowers it from there.
                        player.setVolume(1f, 1f)

                        requireView().findViewById<SeekBar>(R.id.playerSeekBar).setOnSeekBarChangeListener(object :
                                android.widget.SeekBar.OnSeekBarChangeListener {
                            override fun onProgressChanged(
                                    seekbar: android.widget.SeekBar,
                                    progress: Int,
                                    fromUser: Boolean
                            ) {
                                if (fromUser) {
                                    // Progress is divided by 100 for each channel, so a progress
                                    // of 50 sets left and right volume to 0.5; changes made from
                                    // code are ignored.
                                    player.setVolume(progress / 100f, progress / 100f)
                                }
                            }

                            override fun onStartTrackingTouch(seekbar: android.widget.SeekBar) {
                            }

                            override fun onStopTrackingTouch(seekbar: android.widget.SeekBar) {
                            }
                        })

                        requireView().findViewById<ImageButton>(R.id.buttonPlay).setOnClickListener(object :
                                View.OnClickListener {
                            override fun onClick(p0: View?) {
                                // A stopped MediaPlayer must be prepared again before it can
                                // start, so the flag is reset and prepareAsync runs; the next tap
                                // works only after onPrepared sets the flag.
                                if (player.isPlaying) {
                                    player.stop()
                                    prepared = false
                                    player.prepareAsync()
                                    requireView().findViewById<ImageButton>(R.id.buttonPlay).setImageResource(R.drawable.ic_play)
                                    loadAds()
                                } else if (prepared) {
                                    player.start()
                                    requireView().findViewById<ImageButton>(R.id.buttonPlay).setImageResource(R.drawable.ic_pause)
                                }
                            }
                        })
                    } else {
                        requireView().findViewById<SeekBar>(R.id.playerSeekBar).setOnSeekBarChangeListener(null)
                        requireView().findViewById<ImageButton>(R.id.buttonPlay).visibility = View.GONE
                    }

            }

            override fun onCancelled(error: DatabaseError) {
                Log.d("!!!---ERROR---!!!", "Failed to read value.", error.toException())
            }
        })
    }

    /**
     * The cast needs the host activity to be a MainActivity; any other host throws
     * ClassCastException.
     */
    fun loadAds() {
        (requireActivity() as MainActivity).loadAds()
    }
}
