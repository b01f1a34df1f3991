/*
 * Base activity that owns a Honeywell barcode reader for its lifetime and hands each scanned
 * barcode to the subclass hook verifyBarcodeForScannedOrder on the UI thread. The reader is built
 * asynchronously in onCreate through AidcManager. It is attached and claimed shortly after each
 * resume, released with its listeners on pause, and closed together with the manager on destroy.
 * Failed reads and trigger changes are ignored.
 */
package be.rennetra.combowarehouse.core.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import be.rennetra.combowarehouse.utilities.Utils;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.InvalidScannerNameException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;

public abstract class ComboScannerActivity extends ComboActivity implements BarcodeReader.BarcodeListener,
        BarcodeReader.TriggerListener {

    private static final String TAG = "OrdersViewActivity";

    protected BarcodeReader barcodeReader;
    protected AidcManager manager;
    /**
     * Used only for the delayed claim in onResume, so onPause can cancel a claim that is still
     * pending.
     */
    private final Handler handle = new Handler();

    protected abstract void verifyBarcodeForScannedOrder(final String barcodeData);

    protected void verifyBarcodeScan(final BarcodeReadEvent event) {
        // runOnUiThread makes the subclass hook run on the UI thread, whichever thread delivers
        // the read event.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final String barcodeData = event.getBarcodeData();
                verifyBarcodeForScannedOrder(barcodeData);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createBarcodeReader();
    }

    @Override
    public final void onBarcodeEvent(BarcodeReadEvent event) {
        verifyBarcodeScan(event);
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {

    }

    private void createBarcodeReader() {
        // AidcManager.create returns at once and fills manager and barcodeReader later in the
        // callback; until then barcodeReader stays null and the resume step does nothing. Creation
        // errors show a toast and a log entry, and leave the reader null.
        AidcManager.create(this.getApplicationContext(), new AidcManager.CreatedCallback() {

            @Override
            public void onCreated(AidcManager aidcManager) {

                ComboScannerActivity.this.manager = aidcManager;

                try {
                    barcodeReader = manager.createBarcodeReader();
                    Utils.setBarcodeProperties(barcodeReader);

                } catch (InvalidScannerNameException e) {
                    Toast.makeText(ComboScannerActivity.this,
                            "Invalid Scanner Name Exception: " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Exception occurred while applying the barcode properties");
                    Log.e(TAG, e.getMessage());

                } catch (Exception e) {
                    Toast.makeText(ComboScannerActivity.this, "Exception: " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    Log.e(TAG, e.getMessage());

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 500 ms delay gives the asynchronous creation time to finish; if the reader is still
        // null when the runnable runs, no listeners are attached and the scanner is not claimed
        // until the next resume.
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (barcodeReader != null) {
                    try {

                        barcodeReader.addBarcodeListener(ComboScannerActivity.this);
                        barcodeReader.addTriggerListener(ComboScannerActivity.this);

                        // Claiming happens after the listeners are added; if the scanner cannot be
                        // claimed, ScannerUnavailableException leads to a short toast.
                        barcodeReader.claim();
                    } catch (ScannerUnavailableException e) {
                        e.printStackTrace();
                        Toast.makeText(ComboScannerActivity.this, "Scanner unavailable",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent event) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a claim still waiting from onResume, so it cannot run after the pause.
        handle.removeCallbacksAndMessages(null);

        if (barcodeReader != null) {
            // Releases the claim first, then detaches both listeners, so events stop reaching a
            // paused activity.
            barcodeReader.release();
            removeBarcodeListeners();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reader is closed before its manager, and both are nulled so the later null checks
        // skip them.
        if (barcodeReader != null) {
            barcodeReader.close();
            barcodeReader = null;
        }
        if (manager != null) {
            manager.close();
            manager = null;
        }
    }

    protected void removeBarcodeListeners() {

        // Does nothing while no reader exists.
        if (barcodeReader != null) {
            barcodeReader.removeBarcodeListener(ComboScannerActivity.this);
            barcodeReader.removeTriggerListener(ComboScannerActivity.this);
        }
    }
}
