/*
 * Shows the children of the "timeline" node as a list of cards, each with a caption, a description
 * and an image, through FirebaseUI's FirebaseRecyclerAdapter. onViewCreated builds the adapter on
 * that node and starts it listening. Each bind also attaches a value listener to the row's own
 * child node and keeps it in rowListeners under its holder, so a rebind replaces the old one.
 * onDestroyView stops the adapter and detaches every stored row listener. The progress bar is
 * switched from those row callbacks according to the adapter's item count.
 */
package com.DraroZa.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.DraroZa.Model.Model
import com.DraroZa.R
import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso

class TimelineFragment: Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.timeline_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recycleView = requireView().findViewById<RecyclerView>(R.id.tableView)
        ref = FirebaseDatabase.getInstance().getReference().child("timeline")
        recycleView.setLayoutManager(LinearLayoutManager(context))
        show_progress = requireView().findViewById<ProgressBar>(R.id.progressBar)

        // Each child of the timeline node is parsed into a Model by FirebaseUI.
        val options = FirebaseRecyclerOptions.Builder<Model>()
            .setQuery(ref, Model::class.java)
            .build()

        firebaseRecyclerAdapter =
            object : FirebaseRecyclerAdapter<Model,MyViewHolder>(options) {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
                    val v = LayoutInflater.from(context).inflate(R.layout.cardview_timeline_layout,parent, false)
                    return MyViewHolder(v)
                }

                override fun onBindViewHolder(holder: MyViewHolder, position: Int, model: Model) {

                    // getRef(position) is the database reference of this row's child; its key
                    // picks the node to watch, in place of the one this holder watched before.
                    val dataKey = getRef(position)
                    val itemkey = dataKey.key.toString()

                    // Recycled holders are bound again and again, so the listener from their
                    // previous row is removed first; this keeps at most one row listener per
                    // holder.
                    rowListeners.remove(holder)?.let { (child, listener) -> child.removeEventListener(listener) }
                    val child = ref.child(itemkey)
                    rowListeners[holder] = Pair(child, child.addValueEventListener(object : ValueEventListener {
                        override fun onDataChange(p0: DataSnapshot) {
                            // itemCount is the adapter's current row count; the spinner shows only
                            // while it is zero.
                            if (itemCount == 0) {
                                show_progress.visibility = View.VISIBLE
                            } else {
                                show_progress.visibility = View.GONE
                            }
                            // The text comes from the model passed to this bind, not from the
                            // snapshot p0, so it shows the values FirebaseUI parsed for this row.
                            holder.mtitle.text = model.caption
                            holder.mdescription.text = model.description
                            // Picasso fetches the image asynchronously and fills the holder's
                            // image view once it arrives.
                            Picasso.get().load(model.imageDownloadURL).into(holder.mimage)
                        }

                        override fun onCancelled(p0: DatabaseError) {

                        }

                    }))
                }

            }
        recycleView.adapter = firebaseRecyclerAdapter
        // The adapter loads no rows until startListening is called; onDestroyView makes the
        // matching stopListening call.
        firebaseRecyclerAdapter.startListening()
    }

    lateinit var recycleView: RecyclerView
    lateinit var ref: DatabaseReference
    lateinit var show_progress: ProgressBar
    lateinit var firebaseRecyclerAdapter: FirebaseRecyclerAdapter<Model, MyViewHolder>
    /**
     * Maps each holder to the child reference and listener attached in its latest bind.
     */
    val rowListeners = HashMap<MyViewHolder, Pair<DatabaseReference, ValueEventListener>>()

    override fun onDestroyView() {
        super.onDestroyView()
        firebaseRecyclerAdapter.stopListening()
        // Rows that were never unbound still hold live listeners, so every remaining entry is
        // detached before the map is emptied.
        for ((child, listener) in rowListeners.values) child.removeEventListener(listener)
        rowListeners.clear()
    }

    /**
     * Looks up the three card views once when the card is inflated, so binds reuse them without
     * calling findViewById again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mtitle: TextView
        var mdescription: TextView
        var mimage: ImageView

        init {
            mtitle = itemView.findViewById(R.id.titleText)
            mdescription = itemView.findViewById(R.id.descriptionText)
            mimage = itemView.findViewById(R.id.imageDisplay)
        }
    }
}
