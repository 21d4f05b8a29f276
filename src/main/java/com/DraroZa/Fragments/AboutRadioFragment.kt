/*
 * Shows the radio's name, description and image, all fetched from Firebase. onCreate starts an
 * image download from Storage and attaches two Realtime Database value listeners, and their
 * callbacks write into the views that onCreateView inflates. The listeners map keeps each attached
 * reference with its listener so that onDestroy can detach them. onDestroyView blanks the two text
 * views.
 */
package com.DraroZa.Fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.DraroZa.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.makeramen.roundedimageview.RoundedImageView

class AboutRadioFragment : Fragment(){
    lateinit var storage : FirebaseStorage
    /**
     * Keyed by reference, so each of the two references holds only its latest listener; filled in
     * getRadioData and read in onDestroy.
     */
    private val listeners = HashMap<DatabaseReference, ValueEventListener>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.about_radio_layout,container,false)
    }

    /**
     * Both downloads start before the view exists. Their callbacks read views, which are created
     * by the time they fire; onDestroy removes the database listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.storage = FirebaseStorage.getInstance()
        this.downloadImageFromStorage()
        this.getRadioData()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        val title :TextView = requireView().findViewById(R.id.textTitle)
        title.text = ""
        val info : TextView = requireView().findViewById(R.id.textInfo)
        info.text = ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this loop the listeners stay registered after the fragment is gone and keep
        // receiving updates.
        for ((ref, listener) in listeners) ref.removeEventListener(listener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    private fun downloadImageFromStorage(){
        var imageStorage : StorageReference = this.storage.getReference("radio-image.png")

        // getBytes fails instead of returning part of the file when the image is larger than
        // 1024*1024 = 1,048,576 bytes.
        imageStorage.getBytes(1024*1024) // download max 1MB
            .addOnSuccessListener {
                // If the fragment's view no longer exists when the download finishes, view is null
                // and the callback returns without touching anything.
                val albumArt : RoundedImageView = (view ?: return@addOnSuccessListener).findViewById(R.id.imageAlbumArt)
                val bitmap: Bitmap = BitmapFactory.decodeByteArray(it, 0, it.size)
                albumArt.setImageBitmap(bitmap)
            }.addOnFailureListener{
                System.out.print("!!!COULDN'T LOAD THE IMAGE")
            }

    }

    private fun getRadioData(){
        val database = FirebaseDatabase.getInstance()
        // Reads the string at RadioName/Name; the next reference reads AboutRadio/About the same
        // way.
        val refName = database.getReference("RadioName").child("Name")
        val refInfo = database.getReference("AboutRadio").child("About")

        // A value listener fires once with the current value, then again on every later change
        // while it stays attached, until onDestroy.
        listeners[refName] = refName.addValueEventListener(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // getValue yields null when the node is missing, and the title then shows no text.
                val value = dataSnapshot.getValue(String::class.java)
                val title :TextView = requireView().findViewById(R.id.textTitle)
                title.text = value

            }
            override fun onCancelled(error: DatabaseError) {
                Log.d("!!!---ERROR---!!!", "Failed to read value.", error.toException())
            }
        })

        listeners[refInfo] = refInfo.addValueEventListener(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val value = dataSnapshot.getValue(String::class.java)
                val info :TextView = requireView().findViewById(R.id.textInfo)
                info.text = value
            }
            override fun onCancelled(error: DatabaseError) {
                Log.d("!!!---ERROR---!!!", "Failed to read value.", error.toException())
            }
        })

    }
}
