/*
 * Settings screen that mirrors overlay options held on the object returned by
 * GpsCameraAppManager.getInstance(): the north reference, the date and time formats, and whether
 * time, GMT time, coordinates, address and date are shown. onCreate wires listeners that write
 * each control change straight into that object. onResume reads the object back into the controls
 * through reloadData and sets the coordinate-type label, and onPause calls save(). The coordinate
 * type itself is chosen on DisplayingCoordinatesActivity, opened by btnSelectCoordClick; returning
 * from it runs onResume, so the label picks up the new choice.
 */
package com.dordevex.smarttools.nova.gpscamera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dordevex.smarttools.nova.R
import com.dordevex.smarttools.nova.gpscamera.utils.GpsCameraAppManager
import com.llollox.androidtoggleswitch.widgets.ToggleSwitch

class SettingsActivity : AppCompatActivity() {
    private fun initRemoveAddsView() {
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The on-screen back button does the same as the system back action.
                onBackPressed()
            }
        })

        findViewById<ToggleSwitch>(R.id.north_toggle).setOnChangeListener(object :
            ToggleSwitch.OnChangeListener {
            override fun onToggleSwitchChanged(position: Int) {
                // Toggle position 0 means true north; any other position sets isTrueNorth to
                // false.
                GpsCameraAppManager.getInstance().isTrueNorth = position == 0
            }
        })

        findViewById<ToggleSwitch>(R.id.date_toggle).setOnChangeListener(object :
            ToggleSwitch.OnChangeListener {
            override fun onToggleSwitchChanged(position: Int) {
                // The toggle position is stored unchanged, and reloadData sets the toggle back
                // from the same number, so the position and the stored value always match.
                GpsCameraAppManager.getInstance().dateFormatType = position
            }
        })

        findViewById<ToggleSwitch>(R.id.time_toggle).setOnChangeListener(object :
            ToggleSwitch.OnChangeListener {
            override fun onToggleSwitchChanged(position: Int) {
                GpsCameraAppManager.getInstance().timeFormatType = position
            }
        })

        // Each switch writes its checked state to the matching flag at once; none of these
        // listeners calls save().
        findViewById<Switch>(R.id.displayingTimeFormatSwitch)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isTimeVisible: Boolean) {
                    GpsCameraAppManager.getInstance().isTimeVisible = isTimeVisible
                }
            })

        findViewById<Switch>(R.id.displayingGmtTimeSwitch)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isGmtTimeVisible: Boolean) {
                    GpsCameraAppManager.getInstance().isGmtTimeVisible = isGmtTimeVisible
                }
            })

        findViewById<Switch>(R.id.displayingCoordinatesSwitch)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isCoordinatesVisible: Boolean) {
                    GpsCameraAppManager.getInstance().isCoordinatesVisible = isCoordinatesVisible
                }
            })

        findViewById<Switch>(R.id.displayingAddressSwitch)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isAddressVisible: Boolean) {
                    GpsCameraAppManager.getInstance().isAddressVisible = isAddressVisible
                }
            })

        findViewById<Switch>(R.id.displayingDateSwitch)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isDateVisible: Boolean) {
                    GpsCameraAppManager.getInstance().isDateVisible = isDateVisible
                }
            })
    }

    /**
     * Pushes stored values into the controls. It runs in onResume, after initListeners has run in
     * onCreate, so a Switch whose state changes here fires its listener, which writes the same
     * value back to the manager.
     */
    private fun reloadData() {
        findViewById<ToggleSwitch>(R.id.north_toggle)
            .setCheckedPosition(if (!GpsCameraAppManager.getInstance().isTrueNorth) 1 else 0)
        findViewById<ToggleSwitch>(R.id.time_toggle)
            .setCheckedPosition(GpsCameraAppManager.getInstance().timeFormatType)
        findViewById<ToggleSwitch>(R.id.date_toggle)
            .setCheckedPosition(GpsCameraAppManager.getInstance().dateFormatType)
        findViewById<Switch>(R.id.displayingDateSwitch).isChecked =
            GpsCameraAppManager.getInstance().isDateVisible
        findViewById<Switch>(R.id.displayingAddressSwitch).isChecked =
            GpsCameraAppManager.getInstance().isAddressVisible
        findViewById<Switch>(R.id.displayingCoordinatesSwitch).isChecked =
            GpsCameraAppManager.getInstance().isCoordinatesVisible
        findViewById<Switch>(R.id.displayingGmtTimeSwitch).isChecked =
            GpsCameraAppManager.getInstance().isGmtTimeVisible
        findViewById<Switch>(R.id.displayingTimeFormatSwitch).isChecked =
            GpsCameraAppManager.getInstance().isTimeVisible
    }

    fun btnSelectCoordClick(view: View?) {
        // view must be non-null; the !! throws if it is null.
        DisplayingCoordinatesActivity.start(view!!.context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gc_activity_settings)
        initRemoveAddsView()
        initListeners()
    }

    override fun onPause() {
        super.onPause()
        // This is the only save() call in this screen, made each time the screen leaves the
        // foreground, so every change the listeners made in memory is included.
        GpsCameraAppManager.getInstance().save();
    }

    override fun onResume() {
        super.onResume()

        // cordType indexes arrTitles directly, so it must be within 0..6; for example, cordType 3
        // shows "Deg Min Secs". A value outside that range throws ArrayIndexOutOfBoundsException.
        findViewById<TextView>(R.id.btnSelectedCoordinates).text =
            arrTitles[GpsCameraAppManager.getInstance().cordType]
        reloadData()
    }

    companion object {
        /**
         * Must list the same titles in the same order as the adapter's arrTitles in
         * DisplayingCoordinatesActivity, since both are indexed by the same cordType value.
         */
        val arrTitles: Array<String> = arrayOf(
            "Dec Degs", "Dec Degs Micro", "Dec Mins", "Deg Min Secs", "Dec Mins Secs",
            "UTM", "MGRS, USNG"
        )

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
