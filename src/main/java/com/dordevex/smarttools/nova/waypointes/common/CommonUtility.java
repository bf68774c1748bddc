/*
 * Builds the activity's dialogs and toasts, and passes the user's choices back to the activity as
 * Enums.LiveDataMsg messages through context.scheduleTask. Adding a pin takes two steps:
 * showAddWayPointFromDialog opens showPinTitleDialog, and the title dialog sends
 * PinCurrentLocation, PinUseMap or SetLongClickPin with the entered name. The only state kept
 * between calls is progressDialog, which showProgressDialog opens and dismissProgressDialog
 * closes. Every method catches any exception and records it to Crashlytics instead of throwing.
 */
package com.dordevex.smarttools.nova.waypointes.common;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.waypointes.WayPointsMainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CommonUtility {

    /**
     * Kept so a later dismissProgressDialog call can close the dialog opened by
     * showProgressDialog; each show replaces it, so only the latest dialog is reachable.
     */
    private Dialog progressDialog;

    /**
     * Activity used as the Context for every dialog and toast, as the receiver of scheduleTask
     * messages and as the source of configSettings.
     */
    private final WayPointsMainActivity context;

    public CommonUtility(WayPointsMainActivity mainActivity) {
        context = mainActivity;
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices
                // dismiss without that check; dismissing a dialog whose activity is already
                // destroyed can throw.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!context.isDestroyed()) {
                        progressDialog.dismiss();
                    }
                } else {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Both choices close this dialog and open showPinTitleDialog, passing a string resource as the
     * type that later selects which message is sent.
     */
    public void showAddWayPointFromDialog() {
        try {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.wp_add_way_point_dialog);

            LinearLayout addWayPointDlgCurrentLocation = dialog.findViewById(R.id.addWayPointDlgCurrentLocation);
            addWayPointDlgCurrentLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    showPinTitleDialog(context.getResources().getString(R.string.setPinCurrentLocation), false, null);
                }
            });

            LinearLayout addWayPointDlgUseMap = dialog.findViewById(R.id.addWayPointDlgUseMap);
            addWayPointDlgUseMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    showPinTitleDialog(context.getResources().getString(R.string.setPinUseMap), false, null);
                }
            });

            dialog.show();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showGPSEnableDialog() {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.wp_gps_enable_dialog);

            Button gpsEnableDlgNoBtn = dialog.findViewById(R.id.gpsEnableDlgNoBtn);
            gpsEnableDlgNoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Button gpsEnableDlgYesBtn = dialog.findViewById(R.id.gpsEnableDlgYesBtn);
            gpsEnableDlgYesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends EnableGps with a null payload; what enabling involves is left to the
                    // activity's handler for that message.
                    context.scheduleTask(Enums.LiveDataMsg.EnableGps, null);
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * type is only compared with the setPinCurrentLocation string, so any other value,
     * setPinUseMap included, leads to PinUseMap; latLng is read only when fromLongClick is true.
     */
    public void showPinTitleDialog(String type, boolean fromLongClick, LatLng latLng) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.wp_add_pin_title_dialog);

            final EditText name = dialog.findViewById(R.id.addPinTitleDlgName);

            LinearLayout addPinTitleDlgSave = dialog.findViewById(R.id.addPinTitleDlgSave);
            addPinTitleDlgSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String val = name.getText().toString();
                    // A blank title falls back to "Pin", so the name that is sent is never empty.
                    if (val.isEmpty()) {
                        val = "Pin";
                    }

                    if (!fromLongClick) {
                        if (type.equals(context.getResources().getString(R.string.setPinCurrentLocation))) {
                            context.scheduleTask(Enums.LiveDataMsg.PinCurrentLocation, val);
                        } else {
                            context.scheduleTask(Enums.LiveDataMsg.PinUseMap, val);
                        }
                    } else {
                        // Long-click pins carry the name and the position together as a
                        // two-element array, with the title String at index 0 and the LatLng at
                        // index 1.
                        Object[] objects = new Object[2];
                        objects[0] = val;
                        objects[1] = latLng;
                        context.scheduleTask(Enums.LiveDataMsg.SetLongClickPin, objects);
                    }

                    dialog.dismiss();
                }
            });

            dialog.show();
            // Forces the soft keyboard to be visible so the title can be typed at once.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showProgressDialog() {
        try {
            progressDialog = new Dialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, so back presses and outside taps leave it open and only
            // dismissProgressDialog closes it.
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.wp_progress_dialog);
            progressDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showSavePinDialog(String text) {

        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.wp_pin_saved_dialog);

            TextView pinSavedDlgMsgTxt = dialog.findViewById(R.id.pinSavedDlgMsgTxt);
            pinSavedDlgMsgTxt.setText(text);

            LinearLayout pinSavedDlgOkLyt = dialog.findViewById(R.id.pinSavedDlgOkLyt);
            pinSavedDlgOkLyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Each click reads the saveInfoNotify setting, writes its negation and sets the
            // button's checked state to match, so the button shows checked exactly when the flag
            // is now true.
            final RadioButton radioButton = dialog.findViewById(R.id.pinSavedDlgRadioBtn);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean enabled = context.configSettings.getSaveInfoNotify();
                    radioButton.setChecked(!enabled);
                    context.configSettings.setSaveInfoNotify(!enabled);
                }
            });

            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showToast(String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
