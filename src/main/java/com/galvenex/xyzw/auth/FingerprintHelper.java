/*
 * Unlocks a keystore-backed AES key with a fingerprint and reports the result through a
 * LoginAuthDialog and a FingerprintCallback. authenticate checks the API level, the hardware, a
 * secure lock screen and enrolled fingerprints, then creates the key, initializes an encrypting
 * cipher with it and passes the cipher to FingerprintManager through beginAuthentication and
 * startAuthentication. On success the unlocked cipher is used once to confirm the result, the
 * dialog is closed and callback.onSuccess runs. The authenticating flag blocks new authenticate
 * calls until stop or a setup exception resets it; stop also cancels a pending scan.
 */
package com.galvenex.xyzw.auth;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.trace.TraceLogger;
import com.galvenex.xyzw.utils.view.LoginAuthDialog;

import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerprintHelper {

    /**
     * Loaded in createKey and read in prepareCipher, so createKey must run first.
     */
    private KeyStore keyStore;
    private Context context;
    private FingerprintManager fingerprintManager;
    private LoginAuthDialog dialog;
    /**
     * Non-null only while a scan is pending; cancelAuthentication clears it.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Set when a scan is cancelled on purpose, so that the error callback the framework sends for
     * that cancellation is ignored.
     */
    private boolean cancelled;
    /**
     * Re-entry guard for authenticate; it stays true after a scan finishes until stop is called.
     */
    private AtomicBoolean authenticating = new AtomicBoolean(false);
    private final TraceLogger logger = LoggerFactory.getTraceLogger();
    /**
     * Main-looper handler used only for the delayed hint reset.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    public FingerprintHelper(Context context, LoginAuthDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void startAuthentication(Cipher cipher, final DialogInterface parent) {
        // Each scan gets a fresh CancellationSignal, since a signal that has been cancelled stays
        // cancelled. The null handler argument makes the framework deliver callbacks on the main
        // thread.
        cancelled = false;
        cancellationSignal = new CancellationSignal();
        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                if (cancelled) {
                    // 如果已经被取消，则不处理
                    return;
                }
                // Only lockout gives feedback; every other error, including timeouts, is ignored
                // silently.
                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    // 错误次数过多，请稍后再试
                    Toast.makeText(context, "指纹验证失败，请使用其他方式或稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            }

            @Override
            public void onAuthenticationFailed() {
                // Called when a finger was read but did not match; the scan keeps running, so the
                // hint is only shown briefly.
                dialog.setFingerHint("指纹认证失败");
                // The hint reset is posted to the main looper. The failure text stays visible for
                // 500 ms.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setFingerHint("请扫描指纹");
                    }
                }, 500);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // The result is accepted only if it still carries the cipher that was passed in.
                FingerprintManager.CryptoObject resultCrypto = result == null ? null : result.getCryptoObject();
                Cipher resultCipher = resultCrypto == null ? null : resultCrypto.getCipher();
                if (resultCipher == null) {
                    dialog.setFingerHint("指纹认证失败");
                    return;
                }
                try {
                    // 使用已由指纹解锁的密钥完成一次加密，确认认证结果
                    resultCipher.doFinal(new byte[16]);
                } catch (Exception e) {
                    logger.error("LoginFiner", e.getMessage(), e);
                    dialog.setFingerHint("指纹认证失败");
                    return;
                }
                dialog.setFingerHint("指纹认证成功");
                dialog.cancel();
                // Read into a local so the null check and the call see the same value, even though
                // the field is public.
                FingerprintCallback back = callback;
                if (back != null) {
                    back.onSuccess();
                }
            }
        }, null);
    }

    /**
     * Does nothing unless a scan is pending, so repeated calls have no effect.
     */
    private void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
            cancelled = true;
        }
    }

    /**
     * Checks run in order: API level, hardware, secure keyguard, then enrolled fingerprints. The
     * first two failures show a toast, the last two call callback.onUnavailable without a toast,
     * and the method returns true only if all four pass.
     */
    private boolean checkAvailability() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(context, "您的系统版本过低，不支持指纹功能", Toast.LENGTH_SHORT).show();
            return false;
        }
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
        if (!fingerprintManager.isHardwareDetected()) {
            Toast.makeText(context, "您的手机不支持指纹功能", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!keyguardManager.isKeyguardSecure()) {
            if (callback != null) {
                callback.onUnavailable();
            }
            return false;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            if (callback != null) {
                callback.onUnavailable();
            }
            return false;
        }
        return true;
    }

    public interface FingerprintCallback {
        void onUnavailable();
        void onSuccess();
    }

    /**
     * Public, and also set through setCallback; it may be null, and every use checks for that.
     */
    public FingerprintCallback callback;

    @RequiresApi(api = Build.VERSION_CODES.M)
    public synchronized void authenticate() {
        fingerprintManager = context.getSystemService(FingerprintManager.class);
        if (authenticating.get()){
            return;
        }

        authenticating.set(true);
        try{
            if (!checkAvailability()) {
                return;
            }
            // A new "default_key" is generated on every call, replacing any key already stored
            // under that alias.
            createKey();
            prepareCipher();
        } catch (Exception e) {
            logger.error("LoginFiner",e.getMessage(),e);
            authenticating.set(false);
        }

    }

    /**
     * Ends a pending scan and lets the next authenticate call proceed.
     */
    public void stop(){
        cancelAuthentication();
        authenticating.set(false);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void prepareCipher() throws Exception {
        // Android keystore entries have no password, hence the null.
        SecretKey secretKey = (SecretKey) keyStore.getKey("default_key", null);
        // The transformation must match the CBC block mode and PKCS7 padding declared in
        // createKey, or init rejects the key.
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        // The cipher is created with the key but cannot complete an operation until a fingerprint
        // unlocks it, because the key requires user authentication.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        beginAuthentication(cipher);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void createKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) initializes the Android keystore, which takes no input stream.
            keyStore.load(null);

            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder("default_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            // Checked exceptions are wrapped and then caught by the catch block in authenticate.
            throw new RuntimeException(e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void beginAuthentication(Cipher cipher) {
        startAuthentication(cipher, dialog);
    }

    public void setCallback(FingerprintCallback callback) {
        this.callback = callback;
    }
}
