/*
 * Builds the pop-up dialogs for the GPS-status screen and keeps the satellites dialog current from
 * the activity's LiveData stream. There are four: a GPS-enable prompt, a calibration notice, a
 * settings panel and a satellites summary. The constructor subscribes an observer to the
 * activity's TaskInfo LiveData. Each message is routed by its liveDataMsg tag to one of three
 * update methods, which write into view fields that showSatellitesDialog binds when it opens that
 * dialog. The settings dialog copies configSettings into fields here, lets onClick and
 * onCheckedChanged edit those copies, and writes them back only on Save. Requests go back to the
 * activity through scheduleTask with an Enums.LiveDataMsg tag, and most methods record exceptions
 * to Firebase Crashlytics instead of rethrowing them.
 */
package com.dordevex.smarttools.nova.gps_test.common;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gps_test.GpsStatusMainActivity;
import com.dordevex.smarttools.nova.gps_test.model.SatelliteInfo;
import com.dordevex.smarttools.nova.gps_test.model.TaskInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * Implements both listener interfaces itself so that showSettingsDialog can register this one
 * instance on all nine toggle buttons and both radio groups. The handlers then read and write the
 * shared state fields declared below.
 */
public class CommonUtility implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Owning activity, used as the dialog Context, the LifecycleOwner for observing, the source of
     * resources and configSettings, and the receiver of scheduleTask requests.
     */
    private final GpsStatusMainActivity context;
    /**
     * Working copies of the settings toggles. Each is loaded from configSettings when
     * showSettingsDialog opens, flipped by onClick, and persisted only by the Save handler, so
     * closing the dialog any other way leaves configSettings unchanged.
     */
    private boolean gpsState;
    private boolean glonasState;
    private boolean galileoState;
    private boolean beidouState;
    private boolean qzssState;
    private boolean sbasState;
    private boolean irnssState;
    private boolean unknownState;
    private boolean keepScreenOnState;
    /**
     * Unit and north choices, held as the resource strings (R.string.metric or imperial, trueNorth
     * or magneticNorth) rather than as ids. showSettingsDialog compares stored values against
     * those strings, and Save writes them back unchanged.
     */
    private String units;
    private String north;

    /**
     * The most recently built satellites dialog. updateSatelDialogSatelInfo does its work only
     * while this is non-null and showing. Each showSatellitesDialog call replaces the reference
     * with a new dialog.
     */
    public Dialog satelLiteDialog;
    /**
     * Handles into the current satellites dialog, rebound on every showSatellitesDialog call. They
     * are null until the first call, so an accuracy or DOP update arriving earlier throws inside
     * its method and ends in that method's catch block.
     */
    private TextView satelDlgInView;
    private TextView satelDlgInUse;
    private ImageView satelDlgGpsCycle;
    private ImageView satelDlgGpsSatelImg;
    private TextView satelDlgGpsInView;
    private TextView satelDlgGpsInUse;
    private ImageView satelDlgGalCycle;
    private ImageView satelDlgGalSatelImg;
    private TextView satelDlgGalInView;
    private TextView satelDlgGalInUse;
    private ImageView satelDlgQzsCycle;
    private ImageView satelDlgQzsSatelImg;
    private TextView satelDlgQzsInView;
    private TextView satelDlgQzsInUse;
    private ImageView satelDlgGloCycle;
    private ImageView satelDlgGloSatelImg;
    private TextView satelDlgGloInView;
    private TextView satelDlgGloInUse;
    private ImageView satelDlgBeiCycle;
    private ImageView satelDlgBeiSatelImg;
    private TextView satelDlgBeiInView;
    private TextView satelDlgBeiInUse;
    private ImageView satelDlgSbaCycle;
    private ImageView satelDlgSbaSatelImg;
    private TextView satelDlgSbaInView;
    private TextView satelDlgSbaInUse;
    private ImageView satelDlgIrnCycle;
    private ImageView satelDlgIrnSatelImg;
    private TextView satelDlgIrnInView;
    private TextView satelDlgIrnInUse;
    private ImageView satelDlgUnkCycle;
    private ImageView satelDlgUnkSatelImg;
    private TextView satelDlgUnkInView;
    private TextView satelDlgUnkInUse;
    /**
     * Each accuracy value appears twice: once in meters with an M suffix and once converted to
     * feet with an F suffix.
     */
    private TextView accurHorizontalMeter;
    private TextView accurHorizontalFoot;
    private TextView accurVerticalMeter;
    private TextView accurVerticalFoot;
    private TextView satelDlgHdop;
    private TextView satelDlgVdop;
    private TextView satelDlgPdop;
    private TextView satelDlgTdop;
    private TextView satelDlgGdop;
    private TextView declination;
    /**
     * The five segments of the average-signal bar. updateSatelDialogSatelInfo sets their
     * LinearLayout weights and visibility from the mean SNR, one segment per band.
     */
    private View redView;
    private View orangeView;
    private View yellowView;
    private View lightGreenView;
    private View greenView;
    /**
     * Message stream obtained from the activity; it carries the TaskInfo updates that drive the
     * satellites dialog.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    /**
     * Subscribes as soon as the object is created. The observer field is already assigned at this
     * point, because Java runs field initializers before the constructor body, wherever they sit
     * in the source. Passing the activity as LifecycleOwner makes LiveData deliver only while the
     * activity is at least started and drop the observer when the activity is destroyed.
     */
    public CommonUtility(GpsStatusMainActivity gpsStatusMainActivity) {
        this.context = gpsStatusMainActivity;
        if (taskInfoChanged == null) {
            taskInfoChanged = context.getTaskInfoForObserve();
            taskInfoChanged.observe(context, taskInfoObserver);
        }
    }

    /**
     * Dispatches each TaskInfo by its liveDataMsg tag. The data field is an untyped payload whose
     * shape depends on the tag, so its container type is checked with instanceof before casting,
     * and tags not listed are ignored. A payload with the right container but wrong element types
     * throws ClassCastException; a null taskInfo throws NullPointerException. Both are caught
     * here, so one bad message does not stop later ones.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case UpdateSatelDialogSatelInfo:
                        // Generic types are erased, so this checks only for an ArrayList. An
                        // element that is not a SatelliteInfo fails later, when
                        // updateSatelDialogSatelInfo reads it, and is recorded by that method's
                        // own catch.
                        if (taskInfo.data instanceof ArrayList) {
                            ArrayList<SatelliteInfo> infoArrayList = (ArrayList<SatelliteInfo>) taskInfo.data;
                            updateSatelDialogSatelInfo(infoArrayList);
                        }
                        break;
                    case UpdateSatelDialogDeclinAccurInfo:
                        // Expected layout: [0] horizontal accuracy in meters as a Float, [1]
                        // vertical accuracy in meters as a Float, [2] declination already
                        // formatted as a String. The float casts unbox, so a null or non-Float
                        // element throws and is recorded below.
                        if (taskInfo.data instanceof Object[]) {
                            Object[] values = (Object[]) taskInfo.data;
                            float hAccuracyinMeter = (float) values[0];
                            float vAccuracyinMeter = (float) values[1];
                            String formattedDeclination = (String) values[2];
                            updateSatelDialogDeclinAccurInfo(hAccuracyinMeter, vAccuracyinMeter, formattedDeclination);
                        }
                        break;
                    case UpdateSatelDialogDopInfo:
                        // Expected layout: preformatted horizontal, vertical and position DOP
                        // strings at indices 0, 1 and 2. Any further elements are ignored.
                        if (taskInfo.data instanceof Object[]) {
                            Object[] dops = (Object[]) taskInfo.data;
                            String formattedhDOP = (String) dops[0];
                            String formattedvDOP = (String) dops[1];
                            String formattedpDOP = (String) dops[2];
                            updateSatelDialogDopInfo(formattedhDOP, formattedvDOP, formattedpDOP);
                        }
                        break;
                }
            } catch (Exception ex) {
                // Recorded rather than rethrown, so the observer stays attached and keeps handling
                // later messages.
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    };

    /**
     * Formats each accuracy to one decimal place by cutting the String.valueOf text, not by
     * rounding: the kept length is the index of the dot plus two. For example, 3.47 has its dot at
     * index 1, so 3 characters are kept and the result is 3.4. The feet value is 3.47 × 3.28 ≈
     * 11.38, shown as 11.3. A value that prints without a dot is shown as is. This method writes
     * to the bound views without checking whether the dialog is showing.
     */
    private void updateSatelDialogDeclinAccurInfo(float hAccuracyinMeter, float vAccuracyinMeter, String formattedDeclination) {
        try {
            String meter = String.valueOf(hAccuracyinMeter);
            if (meter.contains(".")) {
                int index = meter.indexOf(".") + 2;
                meter = meter.substring(0, index);
            }
            // Multiplying the float by the double literal widens the result to double, so the feet
            // string can carry many digits before it is truncated the same way.
            double footD = hAccuracyinMeter * 3.28;
            String foot = String.valueOf(footD);
            if (foot.contains(".")) {
                int index = foot.indexOf(".") + 2;
                foot = foot.substring(0, index);
            }
            String vmeter = String.valueOf(vAccuracyinMeter);
            if (vmeter.contains(".")) {
                int index = vmeter.indexOf(".") + 2;
                vmeter = vmeter.substring(0, index);
            }
            double vfootD = vAccuracyinMeter * 3.28;
            String vfoot = String.valueOf(vfootD);
            if (vfoot.contains(".")) {
                int index = vfoot.indexOf(".") + 2;
                vfoot = vfoot.substring(0, index);
            }
            // The unit suffixes are added after truncation, so the displayed number is always the
            // cut string followed by M or F.
            accurHorizontalMeter.setText(meter + " M");
            accurHorizontalFoot.setText(foot + " F");
            accurVerticalMeter.setText(vmeter + " M");
            accurVerticalFoot.setText(vfoot + " F");
            // Declination is displayed as the sender formatted it, with only a degree sign
            // appended.
            declination.setText(formattedDeclination + " °");
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Writes the three preformatted DOP strings straight into the dialog. Like the accuracy
     * update, it runs whether or not the dialog is currently showing.
     */
    private void updateSatelDialogDopInfo(String formattedhDOP, String formattedvDOP, String formattedpDOP) {
        try {
            satelDlgHdop.setText(formattedhDOP);
            satelDlgVdop.setText(formattedvDOP);
            satelDlgPdop.setText(formattedpDOP);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Recounts everything from the full list on every message instead of updating incrementally,
     * so each list must describe every satellite currently reported. A single pass builds
     * per-system in-view and in-use counts plus the SNR sum. The signal bar and every system row
     * are then redrawn from those totals. Nothing happens unless the satellites dialog exists and
     * is showing.
     */
    private void updateSatelDialogSatelInfo(ArrayList<SatelliteInfo> infoArrayList) {
        try {
            if (satelLiteDialog != null && satelLiteDialog.isShowing()) {
                // Sixteen per-system counters plus the overall in-use count and SNR sum. All start
                // at zero on each call, so nothing carries over between messages.
                int nGpsInUse = 0;
                int nGpsInView = 0;
                int nGalInUse = 0;
                int nGalInView = 0;
                int nQzsInUse = 0;
                int nQzsInView = 0;
                int nGloInUse = 0;
                int nGloInView = 0;
                int nBeiInUse = 0;
                int nBeiInView = 0;
                int nSbaInUse = 0;
                int nSbaInView = 0;
                int nIrnInUse = 0;
                int nIrnInView = 0;
                int nUnkInUse = 0;
                int nUnkInView = 0;
                int nInUse = 0;
                float nSnrSum = 0;
                // Every list entry counts as in view; an entry counts as in use when its isFixed
                // is true.
                int nSatellites = infoArrayList.size();

                for (int iSat = 0; iSat < infoArrayList.size(); iSat++) {
                    SatelliteInfo info = infoArrayList.get(iSat);
                    // SNR is summed over every satellite, used or not, so the bar reflects all
                    // signals in view and not only those in the fix.
                    nSnrSum += info.snr;
                    if (info.isFixed) {
                        nInUse++;
                    }

                    // Type codes map to rows: 1 GPS, 2 SBAS, 3 GLONASS, 4 QZSS, 5 BeiDou, 6
                    // Galileo, 7 IRNSS. Any other value, including 0, goes to the unknown row, so
                    // the per-system in-view counts always add up to nSatellites.
                    switch (info.type) {
                        case 1:
                            nGpsInView++;
                            if (info.isFixed) {
                                nGpsInUse++;
                            }
                            break;
                        case 2:
                            nSbaInView++;
                            if (info.isFixed) {
                                nSbaInUse++;
                            }
                            break;
                        case 3:
                            nGloInView++;
                            if (info.isFixed) {
                                nGloInUse++;
                            }
                            break;
                        case 4:
                            nQzsInView++;
                            if (info.isFixed) {
                                nQzsInUse++;
                            }
                            break;
                        case 5:
                            nBeiInView++;
                            if (info.isFixed) {
                                nBeiInUse++;
                            }
                            break;
                        case 6:
                            nGalInView++;
                            if (info.isFixed) {
                                nGalInUse++;
                            }
                            break;
                        case 7:
                            nIrnInView++;
                            if (info.isFixed) {
                                nIrnInUse++;
                            }
                            break;
                        default:
                            nUnkInView++;
                            if (info.isFixed) {
                                nUnkInUse++;
                            }
                            break;
                    }
                }

                // Mean SNR over all satellites in view. An empty list divides 0 by 0, which gives
                // NaN in float arithmetic. NaN fails every comparison below, so the final branch
                // hides the whole bar.
                float nAvgSnr = nSnrSum / nSatellites;
                // Bands are 0–10, 10–20, 20–30, 30–50 and 50–100. Segments for bands below the
                // current one get weight 1, the current band's segment gets the average divided by
                // the band's upper limit, and higher segments are GONE. For example, an average of
                // 5 shows only red, at weight 5/10 = 0.5.
                if (nAvgSnr >= 0 && nAvgSnr < 10) {
                    // The weight is changed on the view's existing LayoutParams object; passing it
                    // back through setLayoutParams makes the parent lay the row out again.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) redView.getLayoutParams();
                    params.weight = (nAvgSnr / (float) 10);
                    redView.setLayoutParams(params);
                    redView.setVisibility(View.VISIBLE);
                    orangeView.setVisibility(View.GONE);
                    yellowView.setVisibility(View.GONE);
                    lightGreenView.setVisibility(View.GONE);
                    greenView.setVisibility(View.GONE);
                } else if (nAvgSnr >= 10 && nAvgSnr < 20) {
                    // Example: an average of 15 gives red weight 1 and orange 15/20 = 0.75.
                    // Because the divisor is the band's top rather than its width, orange starts
                    // at 10/20 = 0.5 at the band's lower edge, not at 0.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) redView.getLayoutParams();
                    params.weight = 1;
                    redView.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) orangeView.getLayoutParams();
                    params.weight = (nAvgSnr / (float) 20);
                    orangeView.setLayoutParams(params);
                    redView.setVisibility(View.VISIBLE);
                    orangeView.setVisibility(View.VISIBLE);
                    yellowView.setVisibility(View.GONE);
                    lightGreenView.setVisibility(View.GONE);
                    greenView.setVisibility(View.GONE);
                } else if (nAvgSnr >= 20 && nAvgSnr < 30) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) redView.getLayoutParams();
                    params.weight = 1;
                    redView.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) orangeView.getLayoutParams();
                    params.weight = 1;
                    orangeView.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) yellowView.getLayoutParams();
                    params.weight = (nAvgSnr / (float) 30);
                    yellowView.setLayoutParams(params);
                    redView.setVisibility(View.VISIBLE);
                    orangeView.setVisibility(View.VISIBLE);
                    yellowView.setVisibility(View.VISIBLE);
                    lightGreenView.setVisibility(View.GONE);
                    greenView.setVisibility(View.GONE);
                } else if (nAvgSnr >= 30 && nAvgSnr < 50) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) redView.getLayoutParams();
                    params.weight = 1;
                    redView.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) orangeView.getLayoutParams();
                    params.weight = 1;
                    orangeView.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) yellowView.getLayoutParams();
                    params.weight = 1;
                    yellowView.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) lightGreenView.getLayoutParams();
                    params.weight = (nAvgSnr / (float) 50);
                    redView.setVisibility(View.VISIBLE);
                    orangeView.setVisibility(View.VISIBLE);
                    yellowView.setVisibility(View.VISIBLE);
                    lightGreenView.setVisibility(View.VISIBLE);
                    greenView.setVisibility(View.GONE);
                } else if (nAvgSnr >= 50 && nAvgSnr < 100) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) redView.getLayoutParams();
                    params.weight = 1;
                    redView.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) orangeView.getLayoutParams();
                    params.weight = 1;
                    orangeView.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) yellowView.getLayoutParams();
                    params.weight = 1;
                    yellowView.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) lightGreenView.getLayoutParams();
                    params.weight = 1;
                    lightGreenView.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) greenView.getLayoutParams();
                    params.weight = (nAvgSnr / (float) 100);
                    greenView.setLayoutParams(params);
                    redView.setVisibility(View.VISIBLE);
                    orangeView.setVisibility(View.VISIBLE);
                    yellowView.setVisibility(View.VISIBLE);
                    lightGreenView.setVisibility(View.VISIBLE);
                    greenView.setVisibility(View.VISIBLE);
                } else {
                    redView.setVisibility(View.GONE);
                    orangeView.setVisibility(View.GONE);
                    yellowView.setVisibility(View.GONE);
                    lightGreenView.setVisibility(View.GONE);
                    greenView.setVisibility(View.GONE);
                }

                // Totals across all systems. The in-use count turns white when at least one
                // satellite is in use and gray otherwise, the same rule every system row below
                // follows.
                satelDlgInView.setText(String.valueOf(nSatellites));
                satelDlgInUse.setText(String.valueOf(nInUse));
                if (nInUse > 0) {
                    satelDlgInUse.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    satelDlgInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));
                }

                satelDlgGpsInView.setText(String.valueOf(nGpsInView));
                satelDlgGpsInUse.setText(String.valueOf(nGpsInUse));
                if (nGpsInUse > 0) {
                    satelDlgGpsInUse.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    satelDlgGpsInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));
                }

                // A system's ring and icon switch to the green and on images as soon as any of its
                // satellites is in view, even if none is in use. The in-use count only affects the
                // text color.
                if (nGpsInView > 0) {
                    satelDlgGpsCycle.setBackgroundResource(R.drawable.gs_green_cycle);
                    satelDlgGpsSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_on_icon));
                } else {
                    satelDlgGpsCycle.setBackgroundResource(R.drawable.gs_gray_cycle);
                    satelDlgGpsSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_off_icon));
                }

                satelDlgGalInView.setText(String.valueOf(nGalInView));
                satelDlgGalInUse.setText(String.valueOf(nGalInUse));
                if (nGalInUse > 0) {
                    satelDlgGalInUse.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    satelDlgGalInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));
                }

                if (nGalInView > 0) {
                    satelDlgGalCycle.setBackgroundResource(R.drawable.gs_green_cycle);
                    satelDlgGalSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_on_icon));
                } else {
                    satelDlgGalCycle.setBackgroundResource(R.drawable.gs_gray_cycle);
                    satelDlgGalSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_off_icon));
                }

                satelDlgQzsInView.setText(String.valueOf(nQzsInView));
                satelDlgQzsInUse.setText(String.valueOf(nQzsInUse));
                if (nQzsInUse > 0) {
                    satelDlgQzsInUse.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    satelDlgQzsInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));
                }

                if (nQzsInView > 0) {
                    satelDlgQzsCycle.setBackgroundResource(R.drawable.gs_green_cycle);
                    satelDlgQzsSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_on_icon));
                } else {
                    satelDlgQzsCycle.setBackgroundResource(R.drawable.gs_gray_cycle);
                    satelDlgQzsSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_off_icon));
                }

                satelDlgGloInView.setText(String.valueOf(nGloInView));
                satelDlgGloInUse.setText(String.valueOf(nGloInUse));
                if (nGloInUse > 0) {
                    satelDlgGloInUse.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    satelDlgGloInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));
                }

                if (nGloInView > 0) {
                    satelDlgGloCycle.setBackgroundResource(R.drawable.gs_green_cycle);
                    satelDlgGloSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_on_icon));
                } else {
                    satelDlgGloCycle.setBackgroundResource(R.drawable.gs_gray_cycle);
                    satelDlgGloSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_off_icon));
                }

                satelDlgBeiInView.setText(String.valueOf(nBeiInView));
                satelDlgBeiInUse.setText(String.valueOf(nBeiInUse));
                if (nBeiInUse > 0) {
                    satelDlgBeiInUse.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    satelDlgBeiInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));
                }

                if (nBeiInView > 0) {
                    satelDlgBeiCycle.setBackgroundResource(R.drawable.gs_green_cycle);
                    satelDlgBeiSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_on_icon));
                } else {
                    satelDlgBeiCycle.setBackgroundResource(R.drawable.gs_gray_cycle);
                    satelDlgBeiSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_off_icon));
                }

                satelDlgSbaInView.setText(String.valueOf(nSbaInView));
                satelDlgSbaInUse.setText(String.valueOf(nSbaInUse));
                if (nSbaInUse > 0) {
                    satelDlgSbaInUse.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    satelDlgSbaInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));
                }

                if (nSbaInView > 0) {
                    satelDlgSbaCycle.setBackgroundResource(R.drawable.gs_green_cycle);
                    satelDlgSbaSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_on_icon));
                } else {
                    satelDlgSbaCycle.setBackgroundResource(R.drawable.gs_gray_cycle);
                    satelDlgSbaSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_off_icon));
                }

                satelDlgIrnInView.setText(String.valueOf(nIrnInView));
                satelDlgIrnInUse.setText(String.valueOf(nIrnInUse));
                if (nIrnInUse > 0) {
                    satelDlgIrnInUse.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    satelDlgIrnInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));
                }

                if (nIrnInView > 0) {
                    satelDlgIrnCycle.setBackgroundResource(R.drawable.gs_green_cycle);
                    satelDlgIrnSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_on_icon));
                } else {
                    satelDlgIrnCycle.setBackgroundResource(R.drawable.gs_gray_cycle);
                    satelDlgIrnSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_off_icon));
                }

                // The unknown row collects every type code outside 1 to 7 and follows the same
                // color and icon rules as the named systems.
                satelDlgUnkInView.setText(String.valueOf(nUnkInView));
                satelDlgUnkInUse.setText(String.valueOf(nUnkInUse));
                if (nUnkInUse > 0) {
                    satelDlgUnkInUse.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    satelDlgUnkInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));
                }

                if (nUnkInView > 0) {
                    satelDlgUnkCycle.setBackgroundResource(R.drawable.gs_green_cycle);
                    satelDlgUnkSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_on_icon));
                } else {
                    satelDlgUnkCycle.setBackgroundResource(R.drawable.gs_gray_cycle);
                    satelDlgUnkSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_satteliete_off_icon));
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Handles both radio groups, since showSettingsDialog registers this instance on each; the
     * checked id identifies which group changed. Only the in-memory units or north string changes
     * here, and ids outside the four options are ignored. Nothing reaches configSettings until
     * Save.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        try {
            switch (checkedId) {
                case R.id.settingsDlgMetric:
                    units = context.getResources().getString(R.string.metric);
                    break;
                case R.id.settingsDlgImperial:
                    units = context.getResources().getString(R.string.imperial);
                    break;
                case R.id.settingsDlgTrue:
                    north = context.getResources().getString(R.string.trueNorth);
                    break;
                case R.id.settingsDlgMagnetic:
                    north = context.getResources().getString(R.string.magneticNorth);
                    break;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Shared handler for the nine toggle buttons in the settings dialog. A RadioButton that is
     * clicked while checked stays checked, so each case flips its own state field and pushes that
     * value back with setChecked. That is what lets a second click turn an option off. The cast
     * assumes the clicked view is the RadioButton with the matched id.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.settingsDlgGPS:
                    gpsState = !gpsState;
                    ((RadioButton) v).setChecked(gpsState);
                    break;
                case R.id.settingsDlgGLONAS:
                    glonasState = !glonasState;
                    ((RadioButton) v).setChecked(glonasState);
                    break;
                case R.id.settingsDlgGALILEO:
                    galileoState = !galileoState;
                    ((RadioButton) v).setChecked(galileoState);
                    break;
                case R.id.settingsDlgBEIDOU:
                    beidouState = !beidouState;
                    ((RadioButton) v).setChecked(beidouState);
                    break;
                case R.id.settingsDlgQZSS:
                    qzssState = !qzssState;
                    ((RadioButton) v).setChecked(qzssState);
                    break;
                case R.id.settingsDlgSBAS:
                    sbasState = !sbasState;
                    ((RadioButton) v).setChecked(sbasState);
                    break;
                case R.id.settingsDlgIRNSS:
                    irnssState = !irnssState;
                    ((RadioButton) v).setChecked(irnssState);
                    break;
                case R.id.settingsDlgUnknown:
                    unknownState = !unknownState;
                    ((RadioButton) v).setChecked(unknownState);
                    break;
                case R.id.settingsDlgScreenOn:
                    keepScreenOnState = !keepScreenOnState;
                    ((RadioButton) v).setChecked(keepScreenOnState);
                    break;
            }
            // Sent after every click this handler receives, including clicks from ids not matched
            // above. It goes through LocalBroadcastManager, so only receivers registered inside
            // this app process get it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * The prompt is not cancelable, so the back key and taps outside do not close it; the user has
     * to choose No or Yes.
     */
    public void showGPSEnableDialog() {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.gs_gps_enable_dialog);
            Button btnNo = dialog.findViewById(R.id.gpsEnableDlgNoBtn);
            Button btnYes = dialog.findViewById(R.id.gpsEnableDlgYesBtn);
            // No closes the prompt and reports GPSDisabled. Yes asks the activity to handle
            // LocationService and then closes. Neither passes a payload with the message.
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    context.scheduleTask(Enums.LiveDataMsg.GPSDisabled, null);
                }
            });
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.scheduleTask(Enums.LiveDataMsg.LocationService, null);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Cancelable notice with three ways to close it. Only the don't-show-again button does more
     * than dismiss: it switches the calibration flag off in configSettings.
     */
    public void showCalibrationDlg() {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.gs_calibration_dialog);
            LinearLayout closeBtn = dialog.findViewById(R.id.calibrationDlgClose);
            Button dontShowAgain = dialog.findViewById(R.id.calibrationDlgDontShowAgainLyt);
            Button ok = dialog.findViewById(R.id.calibrationDlgOk);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dontShowAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Written to configSettings at once, unlike the settings dialog, which keeps
                    // its edits in memory until Save.
                    context.configSettings.setCalibration(false);
                    dialog.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * topMargin moves the pointer triangle down from the dialog's top edge. The dialog itself is
     * pinned to the top-right corner at full width. Every open reloads the working fields from
     * configSettings, which discards unsaved edits left by a previous settings dialog that was
     * closed without Save.
     */
    public void showSettingsDialog(int topMargin) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams param = window.getAttributes();
            param.gravity = Gravity.TOP | Gravity.RIGHT;
            param.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Clears only the dim flag and keeps the window's other default flags, so the screen
            // behind stays undimmed.
            param.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(param);
            dialog.setContentView(R.layout.gs_settings_dialog);
            ImageView triangle = dialog.findViewById(R.id.settingsDlgTriangle);
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) triangle.getLayoutParams();
            // Adjusts the existing params in place; because the dialog has not been laid out yet,
            // the margin applies on its first layout pass.
            rParams.setMargins(0, topMargin, 0, 0);
            // These locals are used only to seed checked states and attach the listener; later
            // changes reach onClick through the clicked view, not through these references.
            final RadioButton gps = dialog.findViewById(R.id.settingsDlgGPS);
            final RadioButton glonas = dialog.findViewById(R.id.settingsDlgGLONAS);
            final RadioButton galileo = dialog.findViewById(R.id.settingsDlgGALILEO);
            final RadioButton beidou = dialog.findViewById(R.id.settingsDlgBEIDOU);
            final RadioButton qzss = dialog.findViewById(R.id.settingsDlgQZSS);
            final RadioButton sbas = dialog.findViewById(R.id.settingsDlgSBAS);
            final RadioButton irnss = dialog.findViewById(R.id.settingsDlgIRNSS);
            final RadioButton unknown = dialog.findViewById(R.id.settingsDlgUnknown);
            final RadioButton keepScreenOn = dialog.findViewById(R.id.settingsDlgScreenOn);
            gpsState = context.configSettings.getGPS();
            glonasState = context.configSettings.getGLONAS();
            galileoState = context.configSettings.getGALILEO();
            beidouState = context.configSettings.getBEIDOU();
            qzssState = context.configSettings.getQZSS();
            sbasState = context.configSettings.getSBAS();
            irnssState = context.configSettings.getIRNSS();
            unknownState = context.configSettings.getUNKNOWN();
            keepScreenOnState = context.configSettings.getKEEPSCREENON();
            gps.setChecked(gpsState);
            glonas.setChecked(glonasState);
            galileo.setChecked(galileoState);
            beidou.setChecked(beidouState);
            qzss.setChecked(qzssState);
            sbas.setChecked(sbasState);
            irnss.setChecked(irnssState);
            unknown.setChecked(unknownState);
            keepScreenOn.setChecked(keepScreenOnState);
            gps.setOnClickListener(this);
            glonas.setOnClickListener(this);
            galileo.setOnClickListener(this);
            beidou.setOnClickListener(this);
            qzss.setOnClickListener(this);
            sbas.setOnClickListener(this);
            irnss.setOnClickListener(this);
            unknown.setOnClickListener(this);
            keepScreenOn.setOnClickListener(this);
            final RadioGroup units = dialog.findViewById(R.id.settingsDlgUnitRadioGroup);
            final RadioGroup north = dialog.findViewById(R.id.settingsDlgNorthRadioGroup);
            // Any stored unit other than the exact metric string checks imperial. A null stored
            // unit throws here, the catch records it, and the dialog is never shown.
            this.units = context.configSettings.getUnit();
            if (this.units.equals(context.getResources().getString(R.string.metric))) {
                RadioButton unitMetric = units.findViewById(R.id.settingsDlgMetric);
                unitMetric.setChecked(true);
            } else {
                RadioButton unitImperial = units.findViewById(R.id.settingsDlgImperial);
                unitImperial.setChecked(true);
            }

            // North uses the same fallback: anything other than the exact true-north string checks
            // magnetic.
            this.north = context.configSettings.getNorth();
            if (this.north.equals(context.getResources().getString(R.string.trueNorth))) {
                RadioButton trueNorth = north.findViewById(R.id.settingsDlgTrue);
                trueNorth.setChecked(true);
            } else {
                RadioButton magNorth = north.findViewById(R.id.settingsDlgMagnetic);
                magNorth.setChecked(true);
            }

            // Listeners are attached only after the stored choices are checked, so loading those
            // choices does not run onCheckedChanged.
            units.setOnCheckedChangeListener(this);
            north.setOnCheckedChangeListener(this);
            LinearLayout locService = dialog.findViewById(R.id.settingsDlgLocService);
            // The location-service request leaves the settings dialog open; the GPS-enable
            // prompt's Yes button closes its dialog instead.
            locService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.scheduleTask(Enums.LiveDataMsg.LocationService, null);
                }
            });
            LinearLayout save = dialog.findViewById(R.id.settingsDlgSave);
            // The only path that persists the dialog's edits. All eleven working values go to
            // configSettings, the dialog closes, and the activity then receives a Save message
            // with no payload.
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.configSettings.setGPS(gpsState);
                    context.configSettings.setGLONAS(glonasState);
                    context.configSettings.setGALILEO(galileoState);
                    context.configSettings.setBEIDOU(beidouState);
                    context.configSettings.setQZSS(qzssState);
                    context.configSettings.setSBAS(sbasState);
                    context.configSettings.setIRNSS(irnssState);
                    context.configSettings.setUNKNOWN(unknownState);
                    context.configSettings.setKEEPSCREENON(keepScreenOnState);
                    // Qualified with CommonUtility.this because, inside this method, the local
                    // RadioGroup variables named units and north shadow the fields.
                    context.configSettings.setUnit(CommonUtility.this.units);
                    context.configSettings.setNorth(CommonUtility.this.north);
                    dialog.dismiss();
                    context.scheduleTask(Enums.LiveDataMsg.Save, null);
                }
            });
            dialog.show();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Builds a new satellites dialog pinned to the top-left at full width without dimming, binds
     * every view field to it, fills accuracy, declination and DOP from the arguments, and shows
     * it. Satellite counts and the signal bar keep their layout defaults until the next
     * UpdateSatelDialogSatelInfo message, because that update runs only while a dialog is showing.
     */
    public void showSatellitesDialog(String formattedDeclination, float hAccuracyinMeter, float vAccuracyinMeter, String formattedhDOP, String formattedvDOP, String formattedpDOP, int topMargin) {
        try {
            // Stored in the field before show(), which is the field the showing check in
            // updateSatelDialogSatelInfo reads.
            satelLiteDialog = new Dialog(context);
            satelLiteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            satelLiteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            satelLiteDialog.setCancelable(true);
            Window window = satelLiteDialog.getWindow();
            WindowManager.LayoutParams param = window.getAttributes();
            // Top-left here, top-right for the settings dialog; in both, topMargin places the
            // pointer triangle.
            param.gravity = Gravity.TOP | Gravity.LEFT;
            param.width = WindowManager.LayoutParams.MATCH_PARENT;
            param.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(param);
            satelLiteDialog.setContentView(R.layout.gs_satellites_dialog);
            ImageView imgColor = satelLiteDialog.findViewById(R.id.satellitesDlgTriangle);
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) imgColor.getLayoutParams();
            rParams.setMargins(0, topMargin, 0, 0);
            // Below API 26 (Android O), the vertical-accuracy row is hidden. Location exposes
            // vertical accuracy only from that API level on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                LinearLayout verAccLayout = satelLiteDialog.findViewById(R.id.satellitesDlgVerAccuracy);
                verAccLayout.setVisibility(View.GONE);
            } else {
                LinearLayout verAccLayout = satelLiteDialog.findViewById(R.id.satellitesDlgVerAccuracy);
                verAccLayout.setVisibility(View.VISIBLE);
            }
            satelDlgInView = satelLiteDialog.findViewById(R.id.satellitesDlgInView);
            satelDlgInUse = satelLiteDialog.findViewById(R.id.satellitesDlgInUse);
            satelDlgGpsCycle = satelLiteDialog.findViewById(R.id.satellitesDlgGpsCycle);
            satelDlgGpsSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgGpsSatelImg);
            satelDlgGpsInView = satelLiteDialog.findViewById(R.id.satellitesDlgGpsInView);
            satelDlgGpsInUse = satelLiteDialog.findViewById(R.id.satellitesDlgGpsInUse);
            satelDlgGalCycle = satelLiteDialog.findViewById(R.id.satellitesDlgGalCycle);
            satelDlgGalSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgGalSatelImg);
            satelDlgGalInView = satelLiteDialog.findViewById(R.id.satellitesDlgGalInView);
            satelDlgGalInUse = satelLiteDialog.findViewById(R.id.satellitesDlgGalInUse);
            satelDlgQzsCycle = satelLiteDialog.findViewById(R.id.satellitesDlgQzsCycle);
            satelDlgQzsSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgQzsSatelImg);
            satelDlgQzsInView = satelLiteDialog.findViewById(R.id.satellitesDlgQzsInView);
            satelDlgQzsInUse = satelLiteDialog.findViewById(R.id.satellitesDlgQzsInUse);
            satelDlgGloCycle = satelLiteDialog.findViewById(R.id.satellitesDlgGloCycle);
            satelDlgGloSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgGloSatelImg);
            satelDlgGloInView = satelLiteDialog.findViewById(R.id.satellitesDlgGloInView);
            satelDlgGloInUse = satelLiteDialog.findViewById(R.id.satellitesDlgGloInUse);
            satelDlgBeiCycle = satelLiteDialog.findViewById(R.id.satellitesDlgBeiCycle);
            satelDlgBeiSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgBeiSatelImg);
            satelDlgBeiInView = satelLiteDialog.findViewById(R.id.satellitesDlgBeiInView);
            satelDlgBeiInUse = satelLiteDialog.findViewById(R.id.satellitesDlgBeiInUse);
            satelDlgSbaCycle = satelLiteDialog.findViewById(R.id.satellitesDlgSbaCycle);
            satelDlgSbaSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgSbaSatelImg);
            satelDlgSbaInView = satelLiteDialog.findViewById(R.id.satellitesDlgSbaInView);
            satelDlgSbaInUse = satelLiteDialog.findViewById(R.id.satellitesDlgSbaInUse);
            satelDlgIrnCycle = satelLiteDialog.findViewById(R.id.satellitesDlgIrnCycle);
            satelDlgIrnSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgIrnSatelImg);
            satelDlgIrnInView = satelLiteDialog.findViewById(R.id.satellitesDlgIrnInView);
            satelDlgIrnInUse = satelLiteDialog.findViewById(R.id.satellitesDlgIrnInUse);
            satelDlgUnkCycle = satelLiteDialog.findViewById(R.id.satellitesDlgUnkCycle);
            satelDlgUnkSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgUnkSatelImg);
            satelDlgUnkInView = satelLiteDialog.findViewById(R.id.satellitesDlgUnkInView);
            satelDlgUnkInUse = satelLiteDialog.findViewById(R.id.satellitesDlgUnkInUse);
            accurHorizontalMeter = satelLiteDialog.findViewById(R.id.satellitesDlgAccurHorizontalMeter);
            accurHorizontalFoot = satelLiteDialog.findViewById(R.id.satellitesDlgAccurHorizontalFoot);
            accurVerticalMeter = satelLiteDialog.findViewById(R.id.satellitesDlgAccurVerticalMeter);
            accurVerticalFoot = satelLiteDialog.findViewById(R.id.satellitesDlgAccurVerticalFoot);
            satelDlgHdop = satelLiteDialog.findViewById(R.id.satelLitesDlgHdop);
            satelDlgVdop = satelLiteDialog.findViewById(R.id.satelLitesDlgVdop);
            satelDlgPdop = satelLiteDialog.findViewById(R.id.satelLitesDlgPdop);
            satelDlgTdop = satelLiteDialog.findViewById(R.id.satelLitesDlgTdop);
            satelDlgGdop = satelLiteDialog.findViewById(R.id.satelLitesDlgGdop);
            declination = satelLiteDialog.findViewById(R.id.satelLitesDlgDeclination);
            redView = satelLiteDialog.findViewById(R.id.satelLitesDlgRedView);
            orangeView = satelLiteDialog.findViewById(R.id.satelLitesDlgOrangeView);
            yellowView = satelLiteDialog.findViewById(R.id.satelLitesDlgYellowView);
            lightGreenView = satelLiteDialog.findViewById(R.id.satelLitesDlgLightGreenView);
            greenView = satelLiteDialog.findViewById(R.id.satelLitesDlgGreenView);
            // Called after every binding so the text goes into this dialog's views rather than
            // into views left over from an earlier dialog or null fields.
            updateSatelDialogDeclinAccurInfo(hAccuracyinMeter, vAccuracyinMeter, formattedDeclination);
            updateSatelDialogDopInfo(formattedhDOP, formattedvDOP, formattedpDOP);
            satelLiteDialog.show();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Shows a short toast with the activity as context. Unlike the other methods, it has no
     * exception handling, so any failure reaches the caller.
     */
    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
