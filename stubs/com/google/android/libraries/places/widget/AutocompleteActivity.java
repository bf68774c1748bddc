// Stand-in for the Places SDK's autocomplete screen (Google's place-search server is not here): the
// user types a name and taps OK; the platform Geocoder (getFromLocationName, its listener form from
// API 33) resolves it into a Place with the requested fields (name, address, LatLng), returned with
// RESULT_OK; no match or a geocoder failure returns RESULT_ERROR.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private EditText queryText;
    private Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        queryText = new EditText(this);
        queryText.setSingleLine(true);
        queryText.setHint("Search");
        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(v -> search(queryText.getText().toString().trim()));
        layout.addView(queryText);
        layout.addView(okButton);
        setContentView(layout);
    }

    private void search(String query) {
        if (query.isEmpty()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // the platform's asynchronous form: the blocking one must not wait on the main thread
            geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    runOnUiThread(() -> answer(query, addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    runOnUiThread(() -> finishWithError());
                }
            });
            return;
        }
        try {
            answer(query, geocoder.getFromLocationName(query, 1));
        } catch (IOException | IllegalArgumentException e) {
            finishWithError();
        }
    }

    private void answer(String query, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            finishWithError();
            return;
        }
        Address address = addresses.get(0);
        ArrayList<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        Intent data = new Intent();
        if (fields == null || fields.contains("NAME")) {
            data.putExtra(Autocomplete.EXTRA_NAME, address.getFeatureName() != null ? address.getFeatureName() : query);
        }
        if (fields == null || fields.contains("ADDRESS")) {
            data.putExtra(Autocomplete.EXTRA_ADDRESS, addressText(address));
        }
        if ((fields == null || fields.contains("LAT_LNG")) && address.hasLatitude() && address.hasLongitude()) {
            data.putExtra(Autocomplete.EXTRA_LATITUDE, address.getLatitude());
            data.putExtra(Autocomplete.EXTRA_LONGITUDE, address.getLongitude());
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private static String addressText(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }

    private void finishWithError() {
        // No Status is attached here, unlike the SDK, whose error result carries one for
        // getStatusFromIntent.
        setResult(RESULT_ERROR);
        finish();
    }
}
