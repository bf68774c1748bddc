/*
 * Pairs the list of effect items with the index of the selected one. The index is never checked
 * against the list size, and an index that is out of range matches no row in the adapter.
 */
package com.dordevex.smarttools.nova.gpscamera.whiteballance;

import java.util.List;

public class EffectsContainer {
    private final List<EffectItem> effectItems;
    private int currentIndex;

    public EffectsContainer(List<EffectItem> effectItems, int currentIndex) {
        this.effectItems = effectItems;
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<EffectItem> getEffectItems() {
        return effectItems;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
