/*
 * Shows a fixed list of coordinate formats, each with a title and a sample value, and lets the
 * user pick one as the coordinate type. onCreate attaches CoordinatesdAdapter to the RecyclerView.
 * Clicking a row stores its position in cordType on the object returned by
 * GpsCameraAppManager.getInstance(), calls save(), and rebinds every row so the selection dot
 * moves. start opens the screen from any Context.
 */
package com.dordevex.smarttools.nova.gpscamera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordevex.smarttools.nova.R
import com.dordevex.smarttools.nova.gpscamera.utils.GpsCameraAppManager

class DisplayingCoordinatesActivity : AppCompatActivity() {
    /**
     * The View argument is unused; finish() closes this screen and returns to whichever activity
     * started it.
     */
    fun btnBackClick(view: View?) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gc_activity_displaying_coordinates)
        val recyclerView = findViewById<RecyclerView>(R.id.recView)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = CoordinatesdAdapter()
        recyclerView.adapter = adapter
    }

    /**
     * Rows are paired by index: arrTitles[i] names a format and arrCoord[i] shows a sample of it.
     * Both arrays must keep the same order, and arrCoord must be at least as long, because the row
     * count comes from arrTitles alone.
     */
    inner class CoordinatesdAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var arrTitles = arrayOf(
            "Dec Degs", "Dec Degs Micro",
            "Dec Mins", "Deg Min Secs", "Dec Mins Secs", "UTM", "MGRS, USNG"
        )
        var arrCoord = arrayOf(
            "38.959390°  -95.265483°",
            "38.959390N  95.265483W",
            "3857.5634N  09515.92890W",
            "38°57'33.804\"N  95°15'55.739\"W",
            "385733.804N  0951555.739W",
            "15S 303704E  4314710N",
            "15S UD 03704 14710"
        )

        override fun getItemCount(): Int {
            return arrTitles.size
        }

        override fun onBindViewHolder(hol: RecyclerView.ViewHolder, position: Int) {
            val holder = hol as RegularViewHolder
            holder.txtTitle.text = arrTitles[position]
            holder.txtCoord.text = arrCoord[position]
            // The dot is selected only on the row whose index equals the stored cordType; for
            // example, cordType 5 marks the UTM row.
            holder.imgDot.isSelected =
                GpsCameraAppManager.getInstance().cordType == position
            // The position is stored in the tag so the click listener reads the row index from the
            // clicked view rather than capturing it in the closure.
            holder.itemView.tag = position
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    GpsCameraAppManager.getInstance().cordType = (v.getTag() as Int)
                    GpsCameraAppManager.getInstance().save()
                    // Every row must be rebound so the previously selected dot is cleared, not
                    // only the new one set.
                    this@CoordinatesdAdapter.notifyDataSetChanged()
                }
            })
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.gc_item_selected_cord, parent, false)
            return RegularViewHolder(view)
        }

        private inner class RegularViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var imgDot: ImageView = itemView.findViewById(R.id.imgDot)
            var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
            var txtCoord: TextView = itemView.findViewById(R.id.txtCoord)
        }
    }

    companion object {
        /**
         * Uses a plain explicit Intent with no extras; the screen reads the current choice from
         * GpsCameraAppManager when it binds each row.
         */
        fun start(context: Context) {
            val intent = Intent(context, DisplayingCoordinatesActivity::class.java)
            context.startActivity(intent)
        }
    }
}
