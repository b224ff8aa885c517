package com.galvenex.xyzw.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * One system fingerprint prompt per authenticate() call, with no key bound to it: used to open and to use
 * fingerprint login.
 */
public class FingerprintHelper {

    public interface AuthenticationCallback {
        void onSucceeded();

        void onFailed();

        void onCancel();
    }

    private final FingerprintManager fingerprintManager;

    private FingerprintHelper(Context context) {
        fingerprintManager = context.getSystemService(FingerprintManager.class);
    }

    /**
     * True when the device has a fingerprint sensor with at least one enrolled finger.
     */
    public static boolean checkAvailability(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public static FingerprintHelper create(Context context) {
        return new FingerprintHelper(context);
    }

    /**
     * A rejected finger reports onFailed and the prompt stays open; a cancelled prompt reports onCancel, any
     * other error onFailed.
     */
    public void authenticate(final AuthenticationCallback callback) {
        fingerprintManager.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onFailed();
                }
            }
        }, null);
    }
}
