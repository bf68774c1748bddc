// Stand-in for the Places SDK's AutocompleteActivityMode (Google's place-search server is not here).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
