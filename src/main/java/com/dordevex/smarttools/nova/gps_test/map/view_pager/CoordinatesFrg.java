/*
 * Shows the current position in seven coordinate formats and lets the user copy or share them as
 * one text block. Work arrives as TaskInfo messages on LiveData obtained from the host activity in
 * onResume. Location updates are converted through CoordinateConverter into the text views, and
 * Copy or PrepareShare requests for position 0 read those views back via prepareText. Results go
 * back to the activity through scheduleTask, as a toast message or as share text. The seven radio
 * buttons mirror flags held in the activity's configSettings and flip them on click. Each entry
 * point records exceptions to Crashlytics instead of letting them propagate.
 */
package com.dordevex.smarttools.nova.gps_test.map.view_pager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gps_test.GpsStatusMainActivity;
import com.dordevex.smarttools.nova.gps_test.common.CoordinateConverter;
import com.dordevex.smarttools.nova.gps_test.common.Enums;
import com.dordevex.smarttools.nova.gps_test.model.TaskInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CoordinatesFrg extends Fragment implements View.OnClickListener {

    /**
     * Host activity, set in onAttach; it supplies settings, the LiveData source and scheduleTask,
     * so calls made before attach fail on null and end in the catch blocks.
     */
    private GpsStatusMainActivity context;

    /**
     * Inflated once and kept across onCreateView calls, so the view fields below keep pointing at
     * the same widgets.
     */
    private View rootView;
    /**
     * Non-null once onResume has subscribed; it serves as the guard against subscribing twice.
     */
    private LiveData<TaskInfo> taskInfoChanged;


    private RadioButton radioBtnOne;
    private RadioButton radioBtnTwo;
    private RadioButton radioBtnThree;
    private RadioButton radioBtnFour;
    private RadioButton radioBtnFive;
    private RadioButton radioBtnSix;
    private RadioButton radioBtnSeven;

    /**
     * Display fields in the order prepareText reads them; updateCoordinates fills them and copy or
     * share reads them back, so copied text is whatever was last displayed.
     */
    private TextView decDegsTxt;
    private TextView decDegsMicroTxt;
    private TextView decMinsTxt;
    private TextView degMinSecsTxt;
    private TextView decMinsSecsTxt;
    private TextView utmTxt;
    private TextView mgrsTxt;



    /**
     * Runs on the main thread for each TaskInfo the activity posts; a null message or payload
     * throws, and the catch records it instead of crashing.
     */
    Observer<TaskInfo> taskInfoObserver = taskInfo -> {
        try {
            switch (taskInfo.liveDataMsg) {
                case UpdateLocationInfo:
                    if (taskInfo.data instanceof Location) {
                        Location location = (Location) taskInfo.data;
                        updateCoordinates(location);
                    }
                    break;
                case Copy:
                    // Copy and share act only when the payload is Integer 0, the position at which
                    // FragmentAdapter places this fragment; any other value, or a non-Integer, is
                    // ignored.
                    if (taskInfo.data instanceof Integer) {
                        if ((int) taskInfo.data == 0) {
                            copyInfo();
                        }
                    }
                    break;
                case PrepareShare:
                    if (taskInfo.data instanceof Integer) {
                        if ((int) taskInfo.data == 0) {
                            shareInfo();
                        }
                    }
                    break;
            }
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    };


    /**
     * Copies the same text used for sharing to the system clipboard; the toast request is sent
     * only after setPrimaryClip returns, so a failure anywhere skips it.
     */
    private void copyInfo() {
        String copiedText = null;
        try {
            copiedText = prepareText();
            ClipboardManager clipboardManager = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("label", copiedText);
            clipboardManager.setPrimaryClip(clipData);
            context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Copied");
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds one block that alternates a heading line with the current text of each field, seven
     * pairs, each ending in a newline.
     */
    private String prepareText() {
        String preparedText = null;
        try {
            preparedText = "Dec Degs\n";
            preparedText += decDegsTxt.getText() + "\n";

            preparedText += "Dec Degs Micro\n";
            preparedText += decDegsMicroTxt.getText() + "\n";

            preparedText += "Dec Mins\n";
            preparedText += decMinsTxt.getText() + "\n";

            preparedText += "Deg Min Secs\n";
            preparedText += degMinSecsTxt.getText() + "\n";

            preparedText += "Dec Mins Secs\n";
            preparedText += decMinsSecsTxt.getText() + "\n";

            preparedText += "UTM\n";
            preparedText += utmTxt.getText() + "\n";

            preparedText += "MGRS,USNG\n";
            preparedText += mgrsTxt.getText() + "\n";
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // If a field read throws, the text built so far is returned, e.g. just the first heading
        // when the first view is still null.
        return preparedText;
    }

    /**
     * Sends the prepared text to the activity as a Share message instead of starting the share
     * here.
     */
    private void shareInfo() {
        try {
            String shareText = prepareText();
            context.scheduleTask(Enums.LiveDataMsg.Share, shareText);
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Converts the location into every format before touching any view, so a converter exception
     * leaves all seven fields showing the previous fix.
     */
    private void updateCoordinates(Location location) {
        try {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            // Truncates to six decimals with floor, which moves toward negative infinity:
            // 45.12345678 becomes 45.123456, while -73.9876543 becomes -73.987655.
            latitude = (Math.floor(latitude * 1000000d)) / (1000000d);
            longitude = (Math.floor(longitude * 1000000d)) / (1000000d);

            String decDegs = CoordinateConverter.decDegs(latitude) + "    " +
                    CoordinateConverter.decDegs(longitude);

            // decDegsMicro, decMins, degMinSecs and decMinSecs take true with latitude and false
            // with longitude; decDegs takes no flag.
            String decDegsMicro = CoordinateConverter.decDegsMicro(latitude, true)
                    + "    " +
                    CoordinateConverter.decDegsMicro(longitude, false);

            String decMins = CoordinateConverter.decMins(latitude, true) + "    " +
                    CoordinateConverter.decMins(longitude, false);

            String degMinSecs = CoordinateConverter.degMinSecs(latitude, true) +
                    "    " + CoordinateConverter.degMinSecs
                    (longitude, false);

            String decMinsSecs = CoordinateConverter.decMinSecs(latitude, true) +
                    "    " + CoordinateConverter.decMinSecs(longitude, false);

            // UTM and MGRS each take the pair together and yield one string, not two joined with
            // spaces.
            String utm = CoordinateConverter.utmFromLatLon(latitude, longitude);

            String mgrs = CoordinateConverter.mgrsFromLatLon(latitude, longitude);


            decDegsTxt.setText(decDegs);
            decDegsMicroTxt.setText(decDegsMicro);
            decMinsTxt.setText(decMins);
            degMinSecsTxt.setText(degMinSecs);
            decMinsSecsTxt.setText(decMinsSecs);
            utmTxt.setText(utm);
            mgrsTxt.setText(mgrs);
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            // The cast fails for a host that is not GpsStatusMainActivity; the exception is
            // recorded and context stays null.
            this.context = (GpsStatusMainActivity) context;
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The switch reads the stored flag instead of the button's own state, because a checked
     * RadioButton does not uncheck itself when clicked. Setting both to the inverse keeps button
     * and setting equal: a stored true gives an unchecked button, and false gives a checked one.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.coordinatesRadioBtnOne:
                    RadioButton radioButton11 = (RadioButton) v;
                    boolean coordRadioBtnOne = context.configSettings.getCoordRadioBtnOne();
                    radioButton11.setChecked(!coordRadioBtnOne);
                    context.configSettings.setCoordRadioBtnOne(!coordRadioBtnOne);
                    break;

                case R.id.coordinatesRadioBtnTwo:
                    RadioButton radioButton22 = (RadioButton) v;
                    boolean coordRadioBtnTwo = context.configSettings.getCoordRadioBtnTwo();
                    radioButton22.setChecked(!coordRadioBtnTwo);
                    context.configSettings.setCoordRadioBtnTwo(!coordRadioBtnTwo);
                    break;

                case R.id.coordinatesRadioBtnThree:
                    RadioButton radioButton33 = (RadioButton) v;
                    boolean coordRadioBtnThree = context.configSettings.getCoordRadioBtnThree();
                    radioButton33.setChecked(!coordRadioBtnThree);
                    context.configSettings.setCoordRadioBtnThree(!coordRadioBtnThree);
                    break;

                case R.id.coordinatesRadioBtnFour:
                    RadioButton radioButton44 = (RadioButton) v;
                    boolean coordRadioBtnFour = context.configSettings.getCoordRadioBtnFour();
                    radioButton44.setChecked(!coordRadioBtnFour);
                    context.configSettings.setCoordRadioBtnFour(!coordRadioBtnFour);
                    break;

                case R.id.coordinatesRadioBtnFive:
                    RadioButton radioButton55 = (RadioButton) v;
                    boolean coordRadioBtnFive = context.configSettings.getCoordRadioBtnFive();
                    radioButton55.setChecked(!coordRadioBtnFive);
                    context.configSettings.setCoordRadioBtnFive(!coordRadioBtnFive);
                    break;

                case R.id.coordinatesRadioBtnSix:
                    RadioButton radioButton66 = (RadioButton) v;
                    boolean coordRadioBtnSix = context.configSettings.getCoordRadioBtnSix();
                    radioButton66.setChecked(!coordRadioBtnSix);
                    context.configSettings.setCoordRadioBtnSix(!coordRadioBtnSix);
                    break;

                case R.id.coordinatesRadioBtnSeven:
                    RadioButton radioButton77 = (RadioButton) v;
                    boolean coordRadioBtnSeven = context.configSettings.getCoordRadioBtnSeven();
                    radioButton77.setChecked(!coordRadioBtnSeven);
                    context.configSettings.setCoordRadioBtnSeven(!coordRadioBtnSeven);
                    break;
                default:
                    break;
            }
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing rootView means widgets, listeners and displayed values survive the view being
        // requested again; if inflation throws, null is returned.
        if (rootView == null) {

            try {
                rootView = inflater.inflate(R.layout.gs_fragment_coordinates, container, false);

                radioBtnOne = rootView.findViewById(R.id.coordinatesRadioBtnOne);
                radioBtnTwo = rootView.findViewById(R.id.coordinatesRadioBtnTwo);
                radioBtnThree = rootView.findViewById(R.id.coordinatesRadioBtnThree);
                radioBtnFour = rootView.findViewById(R.id.coordinatesRadioBtnFour);
                radioBtnFive = rootView.findViewById(R.id.coordinatesRadioBtnFive);
                radioBtnSix = rootView.findViewById(R.id.coordinatesRadioBtnSix);
                radioBtnSeven = rootView.findViewById(R.id.coordinatesRadioBtnSeven);

                // Initial checked states come from configSettings, so they match what onClick
                // later inverts.
                radioBtnOne.setChecked(context.configSettings.getCoordRadioBtnOne());
                radioBtnTwo.setChecked(context.configSettings.getCoordRadioBtnTwo());
                radioBtnThree.setChecked(context.configSettings.getCoordRadioBtnThree());
                radioBtnFour.setChecked(context.configSettings.getCoordRadioBtnFour());
                radioBtnFive.setChecked(context.configSettings.getCoordRadioBtnFive());
                radioBtnSix.setChecked(context.configSettings.getCoordRadioBtnSix());
                radioBtnSeven.setChecked(context.configSettings.getCoordRadioBtnSeven());

                radioBtnOne.setOnClickListener(this);
                radioBtnTwo.setOnClickListener(this);
                radioBtnThree.setOnClickListener(this);
                radioBtnFour.setOnClickListener(this);
                radioBtnFive.setOnClickListener(this);
                radioBtnSix.setOnClickListener(this);
                radioBtnSeven.setOnClickListener(this);

                // Fields map in order to coordinatesOne through coordinatesSeven, and the
                // prepareText headings rely on this order.
                decDegsTxt = rootView.findViewById(R.id.coordinatesOne);
                decDegsMicroTxt = rootView.findViewById(R.id.coordinatesTwo);
                decMinsTxt = rootView.findViewById(R.id.coordinatesThree);
                degMinSecsTxt = rootView.findViewById(R.id.coordinatesFour);
                decMinsSecsTxt = rootView.findViewById(R.id.coordinatesFive);
                utmTxt = rootView.findViewById(R.id.coordinatesSix);
                mgrsTxt = rootView.findViewById(R.id.coordinatesSeven);
            } catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return rootView;
    }

    /**
     * Subscribes with the activity as lifecycle owner, so updates keep arriving while the activity
     * is active, and LiveData delivers its latest value on subscribing if one was set.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            // The null check stops repeat resumes from registering the observer again.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
            }
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
