/*
 * Stand-in for the handheld's Honeywell scanner API (com.honeywell.aidc), which can't be had
 * here. Only the members the app calls exist. No hardware is driven: a run delivers a scan by
 * calling the screen's onBarcodeEvent with a BarcodeReadEvent carrying the scanned text.
 */
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {
    public UnsupportedPropertyException(String message) {
        super(message);
    }
}
