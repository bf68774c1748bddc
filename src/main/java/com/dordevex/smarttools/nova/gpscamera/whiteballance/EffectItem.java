package com.dordevex.smarttools.nova.gpscamera.whiteballance;

/**
 * One white balance choice: the camera's value (e.g. "cloudy-daylight") and the text shown for it.
 */
public class EffectItem {
    private final String name;
    private final String title;

    public EffectItem(String name, String title) {
        // name must be a value the camera accepts; title is display text only.
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
