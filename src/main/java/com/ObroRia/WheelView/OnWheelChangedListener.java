package com.ObroRia.WheelView;

/**
 * Told each time the centred item of a WheelView changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
