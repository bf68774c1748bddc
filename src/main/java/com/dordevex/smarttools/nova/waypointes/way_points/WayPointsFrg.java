/*
 * Shows the activity's saved pins in a list and lets the user rename, delete, select and export
 * them. Button clicks and LiveData messages from the activity both change the shared pinsArray and
 * pinsHashMap held by WayPointsMainActivity. After each change the adapter is emptied and refilled
 * from pinsArray, and the hash map is written back as JSON through configSettings. The labels of
 * the edit, select, delete and export buttons double as the fragment's mode state, and the
 * adapter's two toggle flags must be flipped in step with them. The observer is attached on the
 * first onResume, so onAttach and onCreateView must have run before it.
 */
package com.dordevex.smarttools.nova.waypointes.way_points;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.waypointes.WayPointsMainActivity;
import com.dordevex.smarttools.nova.waypointes.common.Enums;
import com.dordevex.smarttools.nova.waypointes.model.TaskInfo;
import com.dordevex.smarttools.nova.waypointes.model.WayPointInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;

public class WayPointsFrg extends Fragment implements View.OnClickListener{

    /**
     * Host activity, set in onAttach. It owns the pin list, the pin map keyed by the latLng
     * string, the settings and the helper methods used throughout.
     */
    private WayPointsMainActivity context;
    /**
     * Cached so that onCreateView inflates and wires the views only once per fragment instance.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private WayPointsRva wayPointsRva;
    private Gson gson;
    private TextView edit, select, delete, export;
    private LinearLayout bottomLyt;

    /**
     * Pins are appended in the order they are ticked; unticking removes the first pin with equal
     * latLng.
     */
    private ArrayList<WayPointInfo>selectedPins = new ArrayList<>(); // Hold temporarily the selected pins
    /**
     * Set in onResume on the first subscription and non-null afterward, which prevents a second
     * observe call.
     */
    private LiveData<TaskInfo> taskInfoChanged;
    /**
     * The name field currently being renamed and the watcher attached to it; removeEditTextFocus
     * clears both.
     */
    private EditText editText;
    private TextWatcher nameWatcher;

    /**
     * Reacts to messages the activity posts. Any exception inside is swallowed, so a bad payload
     * silently leaves the list as it was.
     */
    Observer taskInfoObserver = new Observer<TaskInfo> () {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg){

                    case UpdateWayPoints:
                    case UpdateLocationFormat:
                    case UpdatePinLocation:
                        // These three messages change what every row shows, so the adapter's copy
                        // is rebuilt in full from pinsArray.
                        wayPointsRva.clear();
                        wayPointsRva.addAll(context.pinsArray);
                        wayPointsRva.notifyDataSetChanged();
                        break;

                    case NavigateRadioBtn:
                        if(taskInfo.data instanceof WayPointInfo){
                            WayPointInfo wayPointInfo = (WayPointInfo)taskInfo.data;
                            // The radio state lives on the pin itself, so a rebind shows it. The
                            // selection list and the button counts follow it, e.g. two ticked pins
                            // give 'Delete (2)'.
                            wayPointInfo.radioBtnStat = !wayPointInfo.radioBtnStat;
                            wayPointsRva.notifyDataSetChanged();
                            if(wayPointInfo.radioBtnStat){
                                selectedPins.add(wayPointInfo);
                            }else {
                                // Matching is by latLng rather than by identity, and only the
                                // first match is removed.
                                for(int i = 0; i< selectedPins.size(); i++){
                                    WayPointInfo info = selectedPins.get(i);
                                    if(info.latLng.equals(wayPointInfo.latLng)){
                                        selectedPins.remove(info);
                                        break;
                                    }
                                }
                            }
                            // No selection means the bottom buttons act on every pin.
                            if(selectedPins.size() == 0){
                                delete.setText("Delete all");
                                export.setText("Export all");
                            }else {
                                delete.setText("Delete (" +selectedPins.size()+ ")");
                                export.setText("Export (" +selectedPins.size()+ ")");
                            }
                        }
                        break;

                    case EditDelete:
                        if(taskInfo.data instanceof WayPointInfo){
                            WayPointInfo wayPointInfo = (WayPointInfo)taskInfo.data;
                            // The index must be read before removal so the adapter is told which
                            // position disappeared; it is -1 if the pin is not in pinsArray.
                            int indexOf = context.pinsArray.indexOf(wayPointInfo);
                            context.pinsArray.remove(wayPointInfo);
                            selectedPins.remove(wayPointInfo);
                            context.pinsHashMap.remove(wayPointInfo.latLng);
                            wayPointsRva.notifyItemRemoved(indexOf);
                            wayPointsRva.clear();
                            wayPointsRva.addAll(context.pinsArray);
                            // The map is what gets persisted, not the list.
                            context.configSettings.setLocalWayPoints(gson.toJson(context.pinsHashMap));
                        }
                        break;

                    case Rename:
                        // The payload is {pin, its name EditText}, as the adapter tags it on the
                        // rename button.
                        if(taskInfo.data instanceof Object[]){
                            Object[]data = (Object[])taskInfo.data;
                            final WayPointInfo wayPointInfo = (WayPointInfo) data[0];
                            final EditText name = (EditText) data[1];
                            // A one-element array, so the anonymous watcher can update the last
                            // good title.
                            final String[] title = {name.getText().toString()};

                            // Ends any rename still open on another row before taking over this
                            // one.
                            if(editText != null && editText != name){
                                removeEditTextFocus();
                            }
                            if(editText != null && nameWatcher != null){
                                editText.removeTextChangedListener(nameWatcher);
                            }
                            editText = name;
                            name.setEnabled(true);
                            name.requestFocus();
                            name.setSelection(name.getText().length());
                            showKeyboard(name);
                            // Each rename request replaces the watcher left by the previous one.
                            nameWatcher = new TextWatcher() {
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    // Captures the text before a one-character change, so
                                    // afterTextChanged can put it back. For example, deleting the
                                    // only letter of 'A' stores 'A'.
                                    if(count == 1){
                                        title[0] = name.getText().toString();
                                    }
                                }
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }
                                public void afterTextChanged(Editable text) {
                                    // An empty title is refused: the saved text is restored and a
                                    // toast is posted. The restoring setText fires this watcher
                                    // again with non-empty text, so the restored title is then
                                    // passed to renameLocation. Any non-empty edit is saved on
                                    // every keystroke.
                                    if(text.length() == 0){
                                        name.setText(title[0]);
                                        name.setSelection(name.getText().length());
                                        context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "The title should contain" +
                                                " at least one character");
                                    }else {
                                        context.methods.renameLocation(wayPointInfo, name.getText().toString());
                                    }
                                }
                            };
                            name.addTextChangedListener(nameWatcher);
                        }
                        break;
                }
            }catch (Exception error){
            }
        }
    };

    /**
     * Acts on every pin when nothing is selected, otherwise only on the selected ones. In both
     * cases the map is persisted and the selection is emptied.
     */
    private void deleteWayPoints() {
        try{
            if(selectedPins.size() == 0){ // delete all
                context.pinsArray.clear();
                context.pinsHashMap.clear();
                context.configSettings.setLocalWayPoints(gson.toJson(context.pinsHashMap));
                wayPointsRva.clear();
                // Delete is only reachable from the bottom bar, which is visible in select mode.
                // So this toggle turns the radio buttons off, matching the label reset to
                // 'select'.
                wayPointsRva.setRadioBtnBoolean();
                wayPointsRva.notifyDataSetChanged(); // after clear
                select.setText("select");
                bottomLyt.setVisibility(View.GONE);
            }else {
                for(int i = 0; i< selectedPins.size(); i++){
                    WayPointInfo info = selectedPins.get(i);
                    // Each index is looked up after the earlier removals, so every
                    // notifyItemRemoved position matches the list at that moment.
                    int indexOf = context.pinsArray.indexOf(info);
                    context.pinsArray.remove(info);
                    context.pinsHashMap.remove(info.latLng);
                    wayPointsRva.notifyItemRemoved(indexOf);
                }
                wayPointsRva.clear();
                wayPointsRva.addAll(context.pinsArray);
                context.configSettings.setLocalWayPoints(gson.toJson(context.pinsHashMap));
                delete.setText("Delete all");
                export.setText("Export all");
            }
            selectedPins.clear();
        }catch (Exception error){
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    private void exportWayPoints() {
        try{
            if(selectedPins.size() > 0){ // export selected
                prepareShareText(selectedPins);
            }else { // export all
                prepareShareText(context.pinsArray);
            }
        }catch (Exception error){
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    private void hideKeyboard(View view) {
        try{
            InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception error){
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    /**
     * Builds one text block per pin (name, formatted coordinates, map link, blank line) and posts
     * it to the activity as a Share message. An empty list only posts a toast.
     */
    private void prepareShareText(ArrayList<WayPointInfo> arrayList) {
        try{
            if(arrayList.size() == 0){
                context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Nothing to export");
                return;
            }
            String shareText = "";
            for(int i=0; i<arrayList.size();i++){
                WayPointInfo info = arrayList.get(i);
                // latLng is a 'lat,lng' string; e.g. '12.5,-3.25' gives latitude 12.5 and
                // longitude -3.25. The raw halves go into the link unformatted.
                String[] split = info.latLng.split(",");
                double latitude = Double.parseDouble(split[0]);
                double longitude = Double.parseDouble(split[1]);
                String coordinates = context.methods.getCoordinateByFormat(latitude, longitude);
                shareText += "Name: "+info.name+"\n";
                shareText += "Location: "+coordinates+"\n";
                shareText += "Google maps link: https://google.com/maps/place/"+split[0]+","+split[1]+"\n";
                shareText += "\n";
            }
            context.scheduleTask(Enums.LiveDataMsg.Share, shareText);
        }catch (Exception error){
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    /**
     * Detaches the rename watcher first, so later text changes on that row no longer rename the
     * pin, then disables and unfocuses the field.
     */
    private void removeEditTextFocus() {
        try{
            if(editText != null){
                if(nameWatcher != null){
                    editText.removeTextChangedListener(nameWatcher);
                    nameWatcher = null;
                }
                editText.setEnabled(false);
                editText.clearFocus();
                editText = null;
            }
        }catch (Exception error){
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    private void showKeyboard(View view) {
        try{
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }catch (Exception error){
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    private void showLocalWayPoints() {
        try {
            wayPointsRva.clear();
            wayPointsRva.addAll(context.pinsArray);
            wayPointsRva.notifyDataSetChanged();
        }catch (Exception error){
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try{
            super.onAttach(context);
            // The host must be a WayPointsMainActivity. Otherwise the cast fails, the error is
            // recorded and context stays null.
            this.context = (WayPointsMainActivity)context;
        }catch (Exception error){
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    /**
     * Every click first closes the keyboard and any open rename, then disables the tapped view.
     * The finally block re-enables it 200 ms later, even after an early return, which blocks rapid
     * repeat taps.
     */
    @Override
    public void onClick(final View view) {
        try{
            hideKeyboard(view);
            removeEditTextFocus();
            view.setEnabled(false);
            switch (view.getId()) {

                case R.id.wayPointsEdit: // edit/done
                    if(context.pinsArray.size() == 0){
                        context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Nothing to edit");
                        return;
                    }
                    // Leaves select mode first, so edit mode and select mode are never on
                    // together.
                    if(select.getText().toString().toLowerCase().equals("cancel")){
                        select.setText("select");
                        wayPointsRva.setRadioBtnBoolean();
                        wayPointsRva.notifyDataSetChanged();
                        bottomLyt.setVisibility(View.GONE);
                    }
                    if(edit.getText().toString().toLowerCase().equals("edit")){
                        edit.setText("done");
                    }else {
                        edit.setText("edit");
                    }
                    // The adapter flag is a toggle, kept in step with the edit/done label flipped
                    // above.
                    wayPointsRva.setEditBoolean();
                    wayPointsRva.notifyDataSetChanged();
                    break;

                case R.id.wayPointsSelect: // select/cancel
                    if(wayPointsRva != null){
                        if(select.getText().toString().toLowerCase().equals("cancel")){ // cancel selection
                            select.setText("select");
                            bottomLyt.setVisibility(View.GONE);
                            wayPointsRva.setRadioBtnBoolean();
                            wayPointsRva.notifyDataSetChanged();
                            return;
                        }
                        if(context.pinsArray.size() == 0){
                            context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Nothing to select");
                            return;
                        }
                        // Edit mode is turned off before selection turns on.
                        if(edit.getText().toString().toLowerCase().equals("done")){ // disable edit first
                            edit.setText("edit");
                            wayPointsRva.setEditBoolean();
                            wayPointsRva.notifyDataSetChanged();
                        }
                        if(select.getText().toString().toLowerCase().equals("select")){ // enable selection
                            select.setText("cancel");
                            bottomLyt.setVisibility(View.VISIBLE);
                            if(selectedPins.size() == 0){
                                delete.setText("Delete all");
                                export.setText("Export all");
                            }else {
                                delete.setText("Delete (" +selectedPins.size()+ ")");
                                export.setText("Export (" +selectedPins.size()+ ")");
                            }
                        }
                        // Reached only when the label was 'select' and is now 'cancel', so this
                        // toggle shows the radio buttons.
                        wayPointsRva.setRadioBtnBoolean();
                        wayPointsRva.notifyDataSetChanged();
                    }
                    break;

                case R.id.wayPointsDelete:
                    deleteWayPoints();
                    break;

                case R.id.wayPointsExport:
                    exportWayPoints();
                    break;
            }
            // Sent only when handling the click did not return early.
            LocalBroadcastManager.getInstance(getActivity())
                    .sendBroadcast(new Intent(NVApplication.SHOW_AD));
        }catch (Exception error){
            FirebaseCrashlytics.getInstance().recordException(error);
        }finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the inflated hierarchy when the fragment's view is recreated. An inflation error
        // is swallowed and leaves rootView null.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.wp_fragment_way_points, container, false);
                gson = new Gson();

                wayPointsRva = new WayPointsRva(context);
                recyclerView = rootView.findViewById(R.id.wayPointsRecyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.hasFixedSize();
                recyclerView.setAdapter(wayPointsRva);
                // Touching the list hides the keyboard. Returning false lets the RecyclerView
                // still handle the scroll.
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        hideKeyboard(v);
                        return false;
                    }
                });

                edit = rootView.findViewById(R.id.wayPointsEdit);
                edit.setOnClickListener(this);

                select = rootView.findViewById(R.id.wayPointsSelect);
                select.setOnClickListener(this);

                bottomLyt = rootView.findViewById(R.id.wayPointsBottomView);

                delete = rootView.findViewById(R.id.wayPointsDelete);
                delete.setOnClickListener(this);

                export = rootView.findViewById(R.id.wayPointsExport);
                export.setOnClickListener(this);
            }catch (Exception error){
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        try{
            super.onResume();
            // Subscribes once. The observer is bound to the activity's lifecycle, so it receives
            // messages while the activity is active, not only while this fragment is resumed.
            if(taskInfoChanged == null){
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
                showLocalWayPoints();
            }
        }catch (Exception error){
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    @Override
    public void onStop() {
        try{
            super.onStop();
            // Hides the keyboard for whichever view holds focus and closes any open rename when
            // the fragment stops.
            View view = context.getCurrentFocus();
            if(view != null){
                hideKeyboard(view);
            }
            removeEditTextFocus();
        }catch (Exception error){
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }
}
