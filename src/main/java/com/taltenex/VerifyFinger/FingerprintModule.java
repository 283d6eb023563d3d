package com.taltenex.VerifyFinger;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.taltenex.FingerPrint.FingerprintPacket;

public class FingerprintModule extends ReactContextBaseJavaModule {

    private static final String TAG = "FingerprintModule";
    private ReactApplicationContext mContext;
    private int SearchIDindex;
    private FingerprintPacket mFingerprintPacket;

    public FingerprintModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Initialize the fingerprint packet
        mFingerprintPacket = new FingerprintPacket((UsbManager) reactContext.getSystemService(Context.USB_SERVICE),
                reactContext, "com.andorid.MuliModeComdemo.USB_PERMISSION");
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "FingerprintModule";
    }

    // React Native method to start fingerprint verification
    @ReactMethod
    public void verifyFingerprint(Promise promise) {
        // Open the USB device
        if (!mFingerprintPacket.OpenDeviceUsb()) {
            Toast.makeText(mContext, "Failed to open USB fingerprint device.", Toast.LENGTH_SHORT).show();
            promise.reject("FingerprintError", "Failed to open USB fingerprint device.");
            return;
        }

        // Show a toast after opening the device
        Toast.makeText(mContext, "USB fingerprint device opened successfully.", Toast.LENGTH_SHORT).show();

        // Create an instance of VerifyTask and pass the promise
        VerifyTask verifyTask = new VerifyTask(promise);
        verifyTask.execute();
    }

    // AsyncTask to run the fingerprint verification logic in a background thread
    private class VerifyTask extends AsyncTask<Void, Void, String> {

        private Promise promise;

        public VerifyTask(Promise promise) {
            this.promise = promise;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Starting fingerprint verification");
            Toast.makeText(mContext, "Starting fingerprint verification...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                int[] searchID = new int[12];
                int tempindex;

                // Show toast when starting the fingerprint capture in the background
                mContext.runOnUiQueueThread(() ->
                        Toast.makeText(mContext, "Inside doInBackground: Start", Toast.LENGTH_SHORT).show()
                );

                // Wait for fingerprint image capture
                while (mFingerprintPacket.USB_PS_GetImage() != FingerprintPacket.HIDSUCC) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        mContext.runOnUiQueueThread(() ->
                                Toast.makeText(mContext, "Error during sleep: " + e.getMessage(), Toast.LENGTH_SHORT).show()
                        );
                    }
                }

                // Show toast when the fingerprint image is successfully captured
                mContext.runOnUiQueueThread(() ->
                        Toast.makeText(mContext, "Fingerprint image captured", Toast.LENGTH_SHORT).show()
                );

                // Generate fingerprint character
                tempindex = mFingerprintPacket.USB_PS_GetChar(1);
                if (tempindex < 0) {
                    return "Verify fingerprint failed";
                }

                // Show toast when fingerprint character is generated successfully
                mContext.runOnUiQueueThread(() ->
                        Toast.makeText(mContext, "Fingerprint character generated", Toast.LENGTH_SHORT).show()
                );

                // Search fingerprint in the fingerprint library
                tempindex = mFingerprintPacket.USB_PS_SearchMB(1, 1, 99, searchID);
                if (tempindex < 0) {
                    return "Verify fingerprint failed";
                }

                // Calculate the search index for the found fingerprint
                SearchIDindex = searchID[0] * 256 + searchID[1];
                return "Verify fingerprint success ID = " + SearchIDindex;
            } catch (Exception e) {
                return "Error during fingerprint verification: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.contains("success")) {
                Toast.makeText(mContext, "Fingerprint verification successful!", Toast.LENGTH_SHORT).show();
                promise.resolve(result);  // Send success result to React Native
            } else {
                Toast.makeText(mContext, "Fingerprint verification failed: " + result, Toast.LENGTH_SHORT).show();
                promise.reject("FingerprintError", result);  // Send error result to React Native
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(mContext, "Fingerprint verification cancelled.", Toast.LENGTH_SHORT).show();
            promise.reject("FingerprintError", "Cancel operation");  // Send cancellation to React Native
        }
    }
}
