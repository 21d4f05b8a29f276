/*
 * Lists the entries under the news node of the Realtime Database in a vertical RecyclerView, one
 * card per child. A FirebaseRecyclerAdapter keeps that list in step with the database while it is
 * listening. Besides the adapter, each bound row attaches its own value listener on its child
 * node. These listeners are tracked by holder in rowListeners so that a rebind or onDestroyView
 * can detach them. The progress bar is hidden from inside those row listeners once the adapter
 * holds items. Listening starts in onViewCreated and stops in onDestroyView, matching the view's
 * lifetime.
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

class NewsFragment : Fragment(){

    lateinit var ref: DatabaseReference
    lateinit var recycleView: RecyclerView
    lateinit var show_progress: ProgressBar
    lateinit var adapter: FirebaseRecyclerAdapter<Model, MyViewHolder>
    /**
     * Holds at most one entry per holder: when a holder is rebound to another row, its old
     * listener is removed before the new one is added.
     */
    val rowListeners = HashMap<MyViewHolder, Pair<DatabaseReference, ValueEventListener>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflater.context.setTheme(R.style.AppTheme)
        // The news list reuses the timeline layout, which supplies tableView and progressBar.
        return inflater.inflate(R.layout.timeline_layout, container,  false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view,savedInstanceState)
        recycleView = requireView().findViewById(R.id.tableView)
        ref = FirebaseDatabase.getInstance().reference.child("news")
        recycleView.layoutManager = LinearLayoutManager(this.context)
        show_progress = requireView().findViewById(R.id.progressBar)
        // The database client maps each child of news to a Model by class.
        var options = FirebaseRecyclerOptions.Builder<Model>().setQuery(ref,Model::class.java).build()
        adapter = object  : FirebaseRecyclerAdapter<Model,MyViewHolder>(options){
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
               var view = LayoutInflater.from(context).inflate(R.layout.cardview_news_layout, parent, false)
                return NewsFragment.MyViewHolder(view)
            }

            override fun onBindViewHolder(holder: MyViewHolder, position: Int, model: Model) {
                // getRef gives the database reference of the item at this position, and its key is
                // that child's name under news.
                val data_key = getRef(position)
                val key = data_key.key.toString()
                // Each bind replaces the holder's listener. On every change it fills the holder from
                // the model captured at bind time, not from dataSnapshot.
                rowListeners.remove(holder)?.let { (child, listener) -> child.removeEventListener(listener) }
                val child = ref.child(key)
                rowListeners[holder] = Pair(child, child.addValueEventListener(object  : ValueEventListener{
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // itemCount is the adapter's count when the change arrives; with 3 loaded
                        // items, for example, the bar becomes GONE.
                        show_progress.visibility = if (itemCount == 0) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        holder.mtitle.text = model.caption
                        holder.mdescription.text = model.description
                        Picasso.get().load(model.getImageDownloadURL()).into(holder.mimage)
                    }

                    override fun onCancelled(databaseError: DatabaseError) {

                    }

                }))




            }

        }
        recycleView.adapter = adapter
        // Until startListening is called the adapter receives no data and the list stays empty.
        adapter.startListening()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops only the adapter's own query listener; the per-row listeners are separate and are
        // removed next.
        adapter.stopListening()
        for ((child, listener) in rowListeners.values) child.removeEventListener(listener)
        rowListeners.clear()
    }

    /**
     * Looks up the card's three views once per holder, so each bind only sets their contents.
     */
    class MyViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        var mtitle : TextView = itemView.findViewById(R.id.titleText)
        var mdescription : TextView = itemView.findViewById(R.id.descriptionText)
        var mimage : ImageView =  itemView.findViewById(R.id.imageDisplay)
    }

}
