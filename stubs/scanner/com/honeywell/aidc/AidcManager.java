/*
 * Stand-in for the handheld's Honeywell scanner API (com.honeywell.aidc), which can't be had
 * here. Only the members the app calls exist. No hardware is driven: a run delivers a scan by
 * calling the screen's onBarcodeEvent with a BarcodeReadEvent carrying the scanned text.
 */
package com.honeywell.aidc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AidcManager {

    /**
     * Receives the manager once it is ready.
     */
    public interface CreatedCallback {
        void onCreated(AidcManager aidcManager);
    }

    private AidcManager() {
    }

    /**
     * Calls back asynchronously on the main looper, as the real service connection does.
     */
    public static void create(Context context, CreatedCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCreated(new AidcManager()));
    }

    public BarcodeReader createBarcodeReader() throws InvalidScannerNameException {
        return new BarcodeReader();
    }

    public void close() {
    }
}
