package com.allemex.domain;

import java.util.Vector;

/**
 * The stations of a stations list document, in document order.
 */
public class RadioStationsList {
    /**
     * Empty when the document had no station, or had another root.
     */
    private Vector<RadioStation> mRadioStations;

    public Vector<RadioStation> getRadioStations() {
        return mRadioStations;
    }
    public void setRadioStations(Vector<RadioStation> radioStations) {
        this.mRadioStations = radioStations;
    }
}
