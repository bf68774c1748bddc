/*
 * Full-screen dialog that lists the pins kept in the host activity's totalPinsInfo list, with an
 * Edit/Done toggle and an exit button. In onResume it subscribes to the activity's task LiveData,
 * and each incoming PinsInfo message drives one action. Delete removes the pin, saves the list as
 * JSON and tells the adapter. Rename opens the activity's rename dialog, RenameDone refreshes one
 * row, and PrepareNavigate schedules a Navigate task and closes the dialog. The host views passed
 * to the constructor are hidden 500 ms after the dialog is built and restored on dismissal.
 * onAttach must run before onCreateDialog because the dialog is built from the attached activity.
 */
package com.dordevex.smarttools.nova.streetview.library;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;
import com.dordevex.smarttools.nova.streetview.common.Enums;
import com.dordevex.smarttools.nova.streetview.model.PinsInfo;
import com.dordevex.smarttools.nova.streetview.model.TaskInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

public class LibraryFrg extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting the host; if the host is not a StreetViewMainActivity the cast
     * throws, the error is recorded and this stays null.
     */
    private StreetViewMainActivity context;
    private LibraryRva libraryRva;
    private Dialog dialog;
    private TextView editTxt;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment; it only
     * schedules the delayed hiding of the host layout.
     */
    Handler libraryImgHandler   = new Handler();
    private RecyclerView recyclerView;
    private Gson gson;
    /**
     * libraryLyt belongs to the host screen, not this dialog; editLyt and exitLyt are looked up in
     * the dialog content in onCreateDialog.
     */
    private LinearLayout libraryLyt,editLyt,exitLyt;
    /**
     * Kept after the first subscription so repeated onResume calls do not register the observer a
     * second time.
     */
    private LiveData<TaskInfo> taskInfoChanged;
    private ImageView libraryBookImg,libraryArrowImg;

    /**
     * Used by the system when it re-creates the fragment; the host views are then not known.
     */
    public LibraryFrg(){
        this.gson = new Gson();
    }

    /**
     * Keeps the host layout and its two images so the dialog can hide them while open and reset
     * them in onDismiss.
     */
    public LibraryFrg(LinearLayout libraryLyt,ImageView libraryBookImg,ImageView libraryArrowImg){
        try{
            this.libraryLyt     = libraryLyt;
            this.libraryBookImg = libraryBookImg;
            this.libraryArrowImg= libraryArrowImg;
            this.gson           = new Gson();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Dispatches on the message type; each case acts only when the payload is a PinsInfo, and
     * other message types fall through the switch with no action.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try{
                // A null taskInfo or message type throws here; the exception is recorded to
                // Crashlytics and not passed on.
                switch (taskInfo.liveDataMsg){
                    case Delete:
                        if(taskInfo.data instanceof PinsInfo){
                            PinsInfo pinsInfo = (PinsInfo) taskInfo.data;
                            deleteItem(pinsInfo);
                        }
                        break;
                    case Rename:
                        if(taskInfo.data instanceof PinsInfo){
                            PinsInfo pinsInfo = (PinsInfo) taskInfo.data;
                            renameItem(pinsInfo);
                        }
                        break;
                    case RenameDone:
                        if(taskInfo.data instanceof PinsInfo){
                            PinsInfo pinsInfo = (PinsInfo) taskInfo.data;
                            // Finds the pin's position by equals so that only that row is rebound;
                            // for example a match at index 2 calls notifyItemChanged(2), and no
                            // match means no refresh.
                            for (int x = 0; x < context.totalPinsInfo.size(); x++){
                                PinsInfo savedPinsInfo = context.totalPinsInfo.get(x);
                                if(savedPinsInfo.equals(pinsInfo)){
                                    libraryRva.notifyItemChanged(x);
                                    break;
                                }
                            }
                        }
                        break;
                    case PrepareNavigate:
                        if(taskInfo.data instanceof PinsInfo){
                            PinsInfo pinsInfo = (PinsInfo) taskInfo.data;
                            prepareToNavigate(pinsInfo);
                        }
                        break;
                }
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    /**
     * Searches linearly with equals and handles only the first match; for [A, B, C], deleting B
     * gives x = 1, saves [A, C] as JSON and calls notifyItemRemoved(1).
     */
    private void deleteItem(PinsInfo pinsInfo){
        try{
            for (int x = 0; x < context.totalPinsInfo.size(); x++){
                PinsInfo savedPinsInfo = context.totalPinsInfo.get(x);
                if(savedPinsInfo.equals(pinsInfo)){
                    // Removal must come before serializing so the saved JSON leaves the pin out,
                    // and before the notify so the adapter's item count already reflects it.
                    context.totalPinsInfo.remove(savedPinsInfo);
                    String pins = gson.toJson(context.totalPinsInfo);
                    context.configSettings.setPins(pins);
                    libraryRva.notifyItemRemoved(x);
                    // Stops after one removal; carrying on would walk a list whose indices have
                    // just shifted.
                    break;
                }
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Only opens the rename dialog; the list row itself is refreshed by the RenameDone case of the
     * observer.
     */
    private void renameItem(PinsInfo pinsInfo){
        try{
            context.commonUtility.showLibraryRenameDialog(pinsInfo);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void prepareToNavigate(PinsInfo pinsInfo){
        try{
            // The task is scheduled before dismissing, so the activity has the pin before
            // onDismiss restores the host views.
            context.scheduleTask(Enums.LiveDataMsg.Navigate, pinsInfo);
            dialog.dismiss();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        try{
            super.onAttach(context);
            this.context = (StreetViewMainActivity) context;
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onClick(final View view) {
        try{
            // Disabling the view blocks rapid double taps; the finally block enables it again 200
            // ms later even if an exception was thrown.
            view.setEnabled(false);
            int id = view.getId();
            if(id == R.id.libraryEditLyt){
                // The comparison ignores case: "Edit" becomes "Done", and any other text,
                // including "Done", goes back to "Edit".
                if(editTxt.getText().toString().toLowerCase().equals("edit")){
                    editTxt.setText("Done");
                }else{
                    editTxt.setText("Edit");
                }

                libraryRva.setEditBoolean();
                // A full rebind is needed because each row's edit-panel width animation runs in
                // onBindViewHolder.
                libraryRva.notifyDataSetChanged();
            }else if(id == R.id.libraryExitLyt){
                dialog.dismiss();
            }
            // Sent after any click handled here, whether edit or exit.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the activity saved in onAttach, so it needs onAttach to have run first.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        // The content view must be set before the findViewById calls below, or they return
        // nothing.
        dialog.setContentView(R.layout.sv_fragment_library);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the window's other settings and overrides only
        // width and height.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height= WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        try{
            editLyt = dialog.findViewById(R.id.libraryEditLyt);
            exitLyt = dialog.findViewById(R.id.libraryExitLyt);
            editTxt = dialog.findViewById(R.id.libraryEditTxt);
            editLyt.setOnClickListener(this);
            exitLyt.setOnClickListener(this);
            // The adapter reads the activity's list directly, so every change to that list must be
            // followed by a notify call on this adapter.
            libraryRva = new LibraryRva(context);
            recyclerView = dialog.findViewById(R.id.libraryRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.hasFixedSize();
            recyclerView.setAdapter(libraryRva);
            // Hides the host layout after 500 ms; onDismiss cancels this if the dialog closes
            // first.
            libraryImgHandler.postDelayed(libraryImgRunnable,500);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try{
            super.onDismiss(dialog);
            // The pending hide is cancelled before the layout is shown again; otherwise it could
            // fire afterwards and hide it once more.
            libraryImgHandler.removeCallbacks(libraryImgRunnable);
            libraryBookImg.setSelected(false);
            libraryArrowImg.setSelected(false);
            libraryLyt.setVisibility(View.VISIBLE);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    Runnable libraryImgRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                // The check covers the no-argument constructor, where no host layout was supplied.
                if(libraryLyt != null) {
                    libraryLyt.setVisibility(View.INVISIBLE);
                }
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    @Override
    public void onResume() {
        try{
            super.onResume();
            if(taskInfoChanged == null){
                taskInfoChanged = context.getTaskInfoForObserve();
                // The observer is tied to the activity's lifecycle, not this fragment's, and is
                // registered only once per fragment instance.
                taskInfoChanged.observe(context,taskInfoObserver);
            }
            // Rebinds every row on each resume so that changes made to the shared list while
            // paused are shown.
            refreshPins();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void refreshPins(){
        try{
            libraryRva.notifyDataSetChanged();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
