/*
 * Stand-in for the handheld's Honeywell scanner API (com.honeywell.aidc), which can't be had
 * here. Only the members the app calls exist. No hardware is driven: a run delivers a scan by
 * calling the screen's onBarcodeEvent with a BarcodeReadEvent carrying the scanned text.
 */
package com.honeywell.aidc;

import java.util.Map;

public final class BarcodeReader {

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener {
        void onTriggerEvent(TriggerStateChangeEvent event);
    }

    BarcodeReader() {
    }

    // Listeners, claim and properties have no effect here: no hardware reads codes, and scans are
    // handed to the screen directly.

    public void addBarcodeListener(BarcodeListener listener) {
    }

    public void removeBarcodeListener(BarcodeListener listener) {
    }

    public void addTriggerListener(TriggerListener listener) {
    }

    public void removeTriggerListener(TriggerListener listener) {
    }

    public void claim() throws ScannerUnavailableException {
    }

    public void release() {
    }

    public void close() {
    }

    public void setProperty(String name, String value) throws UnsupportedPropertyException {
    }

    public void setProperties(Map<String, Object> values) throws UnsupportedPropertyException {
    }
}
