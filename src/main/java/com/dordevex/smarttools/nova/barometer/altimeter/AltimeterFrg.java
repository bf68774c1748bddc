/*
 * Shows the device's current altitude, with horizontal and, where available, vertical accuracy, in
 * metres or feet. The host activity must be a LiActivity: onAttach stores it, and it supplies the
 * unit setting and a LiveData of TaskInfo messages. onResume wires a LocationProvider whose
 * listener keeps each new Location and redraws through updateAltitude. An UpdateUnits message
 * redraws the saved Location, so a unit change shows at once. Each lifecycle callback catches its
 * exceptions and reports them to Crashlytics instead of crashing.
 */
package com.dordevex.smarttools.nova.barometer.altimeter;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.barometer.LiActivity;
import com.dordevex.smarttools.nova.streetview.LocationProvider;
import com.dordevex.smarttools.nova.barometer.model.TaskInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AltimeterFrg extends Fragment {
    private View rootView;
    private LiActivity context;
    private TextView altitudeTxt, unitTxt, horAccTxt, horAccValue, verAccTxt, verAccValue;
    private LinearLayout horAccLyt, verAccLyt, infoLyt, waitLyt;
    /**
     * Last fix received; it lets a unit change redraw the values without waiting for the next fix.
     */
    private Location savedLocation;
    private LocationProvider locationProvider;
    private LiveData<TaskInfo> taskInfoChanged;

    /**
     * Only UpdateUnits is handled; any other message matches no case and does nothing.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try{
                switch(taskInfo.liveDataMsg)
                {
                    case UpdateUnits:
                        // Before the first fix there is nothing to convert, so the message is
                        // ignored.
                        if(savedLocation==null) return;
                        updateAltitude(savedLocation);
                        break;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    @Override
    public void onStop() {
        try{
            super.onStop();
            // The provider is stopped in both onPause and onStop, so stop is reached twice when
            // the fragment leaves the screen; onResume starts it again.
            locationProvider.stop();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onPause() {
        try{
            super.onPause();
            locationProvider.stop();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResume() {
        try{
            super.onResume();
            // taskInfoLiveData observer
            if(taskInfoChanged==null)
            {
                // The observer is registered only once, with the activity as lifecycle owner, so
                // it follows the activity's lifecycle rather than the fragment's.
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
            }

            // The provider and its listener are built once and reused; start runs on every resume.
            if(locationProvider==null)
            {
                locationProvider = new LocationProvider(context);
                LocationProvider.LocationProviderListener l = getLocationProviderListener();
                locationProvider.setListener(l);
            }
            locationProvider.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private LocationProvider.LocationProviderListener getLocationProviderListener() {
        LocationProvider.LocationProviderListener l = new LocationProvider.LocationProviderListener(){

            @Override
            public void onUpdateLocation(Location location) {
                try{
                    // The first fix swaps the waiting layout for the info layout; the visibility
                    // checks skip redundant calls on later fixes.
                    if(infoLyt.getVisibility()!= View.VISIBLE) infoLyt.setVisibility(View.VISIBLE);
                    if(waitLyt.getVisibility()!=View.INVISIBLE) waitLyt.setVisibility(View.INVISIBLE);
                    savedLocation = location;
                    updateAltitude(location);

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        };
        return l;
    }

    private void updateAltitude(Location location) {
        try{
            double h = location.getAltitude();
            double horAcc = location.getAccuracy();
            // -9999 marks vertical accuracy as unknown, either below API 26 (O) or when the fix
            // has none; the display branch below tests this marker.
            double verAcc = -9999;

            int readH = 0, readHA = 0, readVA = 0;

            if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.O && location.hasVerticalAccuracy())
                verAcc = location.getVerticalAccuracyMeters();

            String unit = "METER";
            // Only the exact metric string keeps metres; any other unit value is shown in feet.
            if(context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric)))
            {
                unit = "METER";
                readH = (int)h;
                readHA = (int)horAcc;
                readVA = (int)verAcc;
            }
            else
            {
                unit = "FEET";
                // Casting truncates toward zero, so a 100 m altitude gives 328.084 and shows 328
                // FEET.
                readH = (int) (h * 3.28084);
                readHA = (int) (horAcc * 3.28084);
                readVA = (int) (verAcc * 3.28084);
            }

            altitudeTxt.setText(""+readH);
            unitTxt.setText(unit);
            // The test uses the raw verAcc, not readVA, because converting the marker to feet
            // would no longer equal -9999.
            if(verAcc==-9999) // version less
            {
                verAccLyt.setVisibility(View.GONE);
                horAccTxt.setText("Accuracy");
                String s = "+- "+readHA+" "+unit;
                SpannableString ss = new SpannableString(s);
                // The last five characters are the unit, since "METER" and " FEET" are both five
                // long; for "+- 12 METER" only "METER" is drawn at 80% size.
                ss.setSpan(new RelativeSizeSpan(0.8f), ss.length()-5, ss.length(), 0);  // set size
                horAccValue.setText(ss);
            }
            else
            {

                // A real vertical accuracy restores the layout that an earlier fix without it may
                // have hidden.
                verAccLyt.setVisibility(View.VISIBLE);
                horAccTxt.setText("Horizontal accuracy");
                String s = "+- "+readHA+" "+unit;
                SpannableString ss = new SpannableString(s);
                ss.setSpan(new RelativeSizeSpan(0.8f), ss.length()-5, ss.length(), 0);  // set size
                horAccValue.setText(ss);

                verAccTxt.setText("Vertical accuracy");
                s = "+- "+readVA+" "+unit;
                ss = new SpannableString(s);
                ss.setSpan(new RelativeSizeSpan(0.8f), ss.length()-5, ss.length(), 0);  // set size
                verAccValue.setText(ss);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        try{
            super.onAttach(context);
            // A host that is not a LiActivity throws here; the exception is recorded and context
            // stays null, so later calls through context fail and are recorded.
            this.context = (LiActivity) context;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept and reused when the view is created again, so the findViewById
        // lookups run once.
        if (rootView == null) {
            try{
                rootView = inflater.inflate(R.layout.li_fragment_altimeter, container, false);
                altitudeTxt = rootView.findViewById(R.id.altimeterAltitude);
                unitTxt = rootView.findViewById(R.id.altimeterUnit);
                horAccLyt = rootView.findViewById(R.id.altimeterHorAccLyt);
                verAccLyt = rootView.findViewById(R.id.altimeterVerAccLyt);

                horAccTxt = rootView.findViewById(R.id.altimeterHorAccTxt);
                horAccValue = rootView.findViewById(R.id.altimeterHorAccValue);
                verAccTxt= rootView.findViewById(R.id.altimeterVerAccTxt);
                verAccValue = rootView.findViewById(R.id.altimeterVerAccValue);

                infoLyt = rootView.findViewById(R.id.altimeterInfoLyt);
                waitLyt = rootView.findViewById(R.id.altimeterWaitLyt);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
        // If inflation threw, rootView is still null and null is returned.
        return rootView;
    }
}
