/*
 * Builds and shows the street-view activity's progress dialog, toasts and pin dialogs. Any
 * exception thrown while doing so is recorded with Firebase Crashlytics instead of propagating.
 * The marker dialogs find the pin in a PinsInfo's dropPins whose coordinates exactly equal the
 * marker's position, then rename it or remove it. The dropped-marker and library variants also
 * serialise the activity's totalPinsInfo with Gson and store it through configSettings.setPins.
 * Renaming takes two steps: a marker dialog opens a rename dialog, which hands the typed text back
 * through an IStringCallback. Bottom-anchored marker dialogs hide the activity's bottom button
 * layout while shown and restore it on dismissal.
 */
package com.dordevex.smarttools.nova.streetview.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;
import com.dordevex.smarttools.nova.streetview.interfaces.IStringCallback;
import com.dordevex.smarttools.nova.streetview.model.PinInfo;
import com.dordevex.smarttools.nova.streetview.model.PinsInfo;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CommonUtility {
    /**
     * The owning activity serves as the Context for every dialog and toast. It also holds the
     * shared state this class reads and writes (totalPinsInfo, configSettings) and the
     * bottom-layout and scheduleTask hooks.
     */
    private final StreetViewMainActivity context;
    /**
     * Holds only the most recently created progress dialog. Calling showProgressDialog twice
     * overwrites the reference, so dismissProgressDialog reaches only the latest one.
     */
    private Dialog progressDialog;
    /**
     * Serialises the whole totalPinsInfo list each time a persisted rename or delete happens.
     */
    private Gson gson;

    public CommonUtility(final StreetViewMainActivity context) {
        this.context = context;
        gson = new Gson();
    }

    /**
     * Creates a fresh untitled, transparent, non-cancelable dialog from sv_progress_dialog and
     * shows it. Because back cannot close it, it stays until dismissProgressDialog runs.
     */
    public void showProgressDialog() {
        try {
            progressDialog = new Dialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.sv_progress_dialog);
            progressDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Does nothing when no progress dialog was created or it is already hidden.
     * Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on those versions a
     * destroyed activity skips the dismiss, while older versions dismiss unconditionally.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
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
     * Shows a short toast using the activity as context. A failure is recorded instead of thrown.
     */
    public void showToast(String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows a full-width bottom sheet with Rename and Delete actions for a marker backed by
     * pinsInfo.dropPins. Changes here touch only the in-memory pin and the map marker; nothing is
     * written to configSettings.
     */
    public void showMarkerClickDialog(final Marker marker, final PinsInfo pinsInfo) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.sv_marker_click_dialog);

            // Copying the window's current attributes first keeps its other settings while width,
            // height and gravity are overridden to anchor the dialog at the bottom.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(layoutParams);

            Button renameButton = (Button) dialog.findViewById(R.id.markerClickDlgRenameBtn);
            Button deleteButton = (Button) dialog.findViewById(R.id.markerClickDlgDeleteBtn);

            renameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The marker's current title seeds the rename field. The matching pin is
                    // updated only after the user saves.
                    String title = marker.getTitle();
                    showMarkerRenameDialog(title, new IStringCallback() {
                        @Override
                        public void execute(String address) {
                            // The position is read when Save is pressed. A pin matches only if
                            // both doubles are exactly equal to the marker's, and only the first
                            // match is renamed. If no pin matches, neither the pin nor the marker
                            // title changes.
                            double markerLat = marker.getPosition().latitude;
                            double markerLng = marker.getPosition().longitude;
                            ArrayList<PinInfo> dropPins = pinsInfo.dropPins;
                            for (int i=0; i<dropPins.size(); i++) {
                                PinInfo pinInfo = dropPins.get(i);
                                double lat = pinInfo.lat;
                                double lng = pinInfo.lng;
                                if (markerLat == lat && markerLng == lng) {
                                    pinInfo.address = address;
                                    marker.setTitle(address);
                                    marker.showInfoWindow();
                                    break;
                                }
                            }
                        }
                    });
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the first pin whose coordinates equal the marker's position. The
                    // break right after the removal stops the loop from running over a list whose
                    // indices have just shifted.
                    double markerLat = marker.getPosition().latitude;
                    double markerLng = marker.getPosition().longitude;
                    ArrayList<PinInfo> dropPins = pinsInfo.dropPins;
                    for (int i=0; i<dropPins.size(); i++) {
                        PinInfo pinInfo = dropPins.get(i);
                        double lat = pinInfo.lat;
                        double lng = pinInfo.lng;
                        if (markerLat == lat && markerLng == lng) {
                            dropPins.remove(pinInfo);
                            break;
                        }
                    }
                    // The marker leaves the map and the dialog closes even when no pin matched.
                    marker.remove();
                    dialog.dismiss();
                }
            });

            // Hiding the bottom buttons on show and restoring them on dismiss covers every way the
            // dialog closes: delete, back or an outside tap.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    context.hideBottomBtnLyt();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    context.showBottomBtnLyt();
                }
            });

            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same flow as showMarkerClickDialog, but every successful rename or delete is saved by
     * writing all of context.totalPinsInfo. The change therefore persists only if navigatePinsInfo
     * is one of the objects held in that list.
     */
    public void showDroppedMarkerClickDialog(final Marker marker, final PinsInfo navigatePinsInfo) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.sv_dropped_marker_click_dialog);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(layoutParams);

            Button renameButton = (Button) dialog.findViewById(R.id.droppedMarkerClickDlgRenameBtn);
            Button deleteButton = (Button) dialog.findViewById(R.id.droppedMarkerClickDlgDeleteBtn);

            renameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = marker.getTitle();
                    showDroppedMarkerRenameDialog(title, new IStringCallback() {
                        @Override
                        public void execute(String address) {
                            double markerLat = marker.getPosition().latitude;
                            double markerLng = marker.getPosition().longitude;
                            ArrayList<PinInfo> dropPins = navigatePinsInfo.dropPins;
                            for (int i=0; i<dropPins.size(); i++) {
                                PinInfo pinInfo = dropPins.get(i);
                                double lat = pinInfo.lat;
                                double lng = pinInfo.lng;
                                if (markerLat == lat && markerLng == lng) {
                                    pinInfo.address = address;
                                    // Persistence follows the pin update and happens before the
                                    // marker title changes, so the stored JSON already carries the
                                    // new address.
                                    String json = gson.toJson(context.totalPinsInfo);
                                    context.configSettings.setPins(json);
                                    marker.setTitle(address);
                                    marker.showInfoWindow();
                                    break;
                                }
                            }
                        }
                    });
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    double markerLat = marker.getPosition().latitude;
                    double markerLng = marker.getPosition().longitude;
                    ArrayList<PinInfo> dropPins = navigatePinsInfo.dropPins;
                    for (int i=0; i<dropPins.size(); i++) {
                        PinInfo pinInfo = dropPins.get(i);
                        double lat = pinInfo.lat;
                        double lng = pinInfo.lng;
                        if (markerLat == lat && markerLng == lng) {
                            dropPins.remove(pinInfo);
                            // Saving happens only when a pin was actually removed; an unmatched
                            // delete still removes the marker but writes nothing.
                            String json = gson.toJson(context.totalPinsInfo);
                            context.configSettings.setPins(json);
                            break;
                        }
                    }
                    marker.remove();
                    dialog.dismiss();
                }
            });

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    context.hideBottomBtnLyt();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    context.showBottomBtnLyt();
                }
            });

            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Opens an edit box prefilled with address, with the keyboard shown. Save passes the text,
     * which may be empty, to stringCallback and then dismisses. Cancel, back or an outside tap
     * dismisses without calling the callback.
     */
    public void showMarkerRenameDialog(String address, final IStringCallback stringCallback) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.sv_rename_marker_dialog);

            final EditText editText = (EditText) dialog.findViewById(R.id.renameMarkerDlgEditText);
            LinearLayout saveLayout = (LinearLayout) dialog.findViewById(R.id.renameMarkerDlgSaveLyt);
            LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.renameMarkerDlgCancelLyt);

            if (address != null) {
                editText.setText(address);
            }
            // Places the cursor at the end of the text; with a null address the field is empty and
            // the cursor sits at 0.
            editText.setSelection(editText.getText().length());

            saveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback runs before the dismiss, so its work happens while the dialog
                    // is still open.
                    stringCallback.execute(editText.getText().toString());
                    dialog.dismiss();
                }
            });

            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Obtained once and captured by both listeners, so the keyboard is shown and hidden
            // through the same manager.
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Hiding the keyboard on dismiss covers Save, Cancel and back alike, using the
                    // edit text's window token while it is still attached.
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            });

            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Behaves the same as showMarkerRenameDialog but inflates the dropped-marker layout and its
     * own view ids.
     */
    public void showDroppedMarkerRenameDialog(String address, final IStringCallback stringCallback) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.sv_rename_dropped_marker_dialog);

            final EditText editText = (EditText) dialog.findViewById(R.id.renameDroppedMarkerDlgEditText);
            LinearLayout saveLayout = (LinearLayout) dialog.findViewById(R.id.renameDroppedMarkerDlgSaveLyt);
            LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.renameDroppedMarkerDlgCancelLyt);

            if (address != null) {
                editText.setText(address);
            }
            editText.setSelection(editText.getText().length());

            saveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stringCallback.execute(editText.getText().toString());
                    dialog.dismiss();
                }
            });

            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            });
            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Renames a saved library. It finds the entry in totalPinsInfo equal to selectedPinsInfo, sets
     * its name to the typed text, persists the list and passes RenameDone with that entry to
     * context.scheduleTask. If no entry is equal, Save only dismisses.
     */
    public void showLibraryRenameDialog(final PinsInfo selectedPinsInfo) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.sv_rename_library_dialog);

            final EditText editText = (EditText) dialog.findViewById(R.id.renameLibraryDlgEditText);
            LinearLayout saveLayout = (LinearLayout) dialog.findViewById(R.id.renameLibraryDlgSaveLyt);
            LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.renameLibraryDlgCancelLyt);

            // A null name leaves the field empty rather than setting it to null.
            if (selectedPinsInfo.name != null) {
                editText.setText(selectedPinsInfo.name);
            }
            editText.setSelection(editText.getText().length());

            saveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i=0; i<context.totalPinsInfo.size(); i++) {
                        PinsInfo pinsInfo = context.totalPinsInfo.get(i);
                        // Uses equals, which means reference identity unless PinsInfo overrides
                        // it. Only the first equal entry is renamed.
                        if (pinsInfo.equals(selectedPinsInfo)) {
                            pinsInfo.name = editText.getText().toString();
                            String json = gson.toJson(context.totalPinsInfo);
                            context.configSettings.setPins(json);
                            context.scheduleTask(Enums.LiveDataMsg.RenameDone, pinsInfo);
                            break;
                        }
                    }
                    dialog.dismiss();
                }
            });

            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            });

            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
