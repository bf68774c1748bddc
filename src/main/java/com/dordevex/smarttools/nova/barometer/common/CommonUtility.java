/*
 * Shows and dismisses dialogs and toasts for one LiActivity, which serves both as the Android
 * context and as the holder of configSettings. The progress and weather dialogs are kept in fields
 * so that a later dismiss call can reach the instance made by the last show call. The generic
 * message dialog is local and closes itself through its OK button. Every method catches any
 * exception and records it with Firebase Crashlytics instead of letting it reach the caller.
 */
package com.dordevex.smarttools.nova.barometer.common;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.barometer.LiActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CommonUtility {
    private final LiActivity context;
    /**
     * Each field holds the most recent dialog of its kind. A second show call overwrites the
     * field, so after that only the newer dialog can be dismissed through this class.
     */
    private Dialog progressDialog, weatherDialog;

    public CommonUtility(LiActivity context) {
        this.context = context;
    }

    public void closeWeatherDialog() {
        try {
            if (weatherDialog != null && weatherDialog.isShowing()) {
                weatherDialog.dismiss();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1). On those devices
                // the dismiss is skipped once the activity is destroyed, because its window is
                // gone. Older devices dismiss without the check.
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

    public void showMessageDialog(String msg) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.li_message_dialog);
            TextView ret = (TextView) (dialog.findViewById(R.id.msgDialogText));
            ret.setText(msg);
            Button btn = (Button) dialog.findViewById(R.id.msgDialogOkBtn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // The radio button mirrors the stored no-sensor-pressure notification setting. Each
            // click reads the stored value, inverts it and writes the inverse to both the button
            // and configSettings, so repeated clicks toggle it on and off instead of only checking
            // it.
            final RadioButton radioButton = (RadioButton) dialog.findViewById(R.id.msgDialogRadioBtn);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isRadioSelected = context.configSettings.getNoSensorPressureNotify();
                    radioButton.setChecked(!isRadioSelected);
                    context.configSettings.setNoSensorPressureNotify(!isRadioSelected);
                }
            });
            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showMessageDialogForWeather() {
        try {
            weatherDialog = new Dialog(context);
            weatherDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            weatherDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            weatherDialog.setCancelable(true);
            weatherDialog.setContentView(R.layout.li_message_dialog_weather);
            weatherDialog.show();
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
            // Because it is not cancelable, back presses and outside taps cannot close it; it goes
            // away only through dismissProgressDialog.
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.li_progress_dialog);
            progressDialog.show();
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
