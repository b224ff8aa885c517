// Stand-in for the mPaaS scan SDK's MPScanner (camera preview + code decoder). The camera part is real
// (android.hardware.Camera, preview on the display view, torch); this host has no code decoder, so no
// frame or bitmap ever yields a result (scanFromBitmap gives null).
package com.alipay.android.phone.scancode.export.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.TextureView;

import com.alipay.android.phone.scancode.export.listener.MPImageGrayListener;
import com.alipay.android.phone.scancode.export.listener.MPScanListener;

public class MPScanner {
    public static final int ERROR_CAMERA_OPEN = 1001;

    private MPScanListener listener;
    private TextureView displayView;
    private Camera camera;
    private Rect scanRegion;
    private boolean torchOn;

    public MPScanner(Context context) {
    }

    public void setRecognizeType(MPRecognizeType... types) {
    }

    public void setMPScanListener(MPScanListener listener) {
        this.listener = listener;
    }

    public void setMPImageGrayListener(MPImageGrayListener listener) {
    }

    public void setDisplayView(TextureView view) {
        this.displayView = view;
    }

    public void setScanRegion(Rect region) {
        this.scanRegion = region;
    }

    public Camera getCamera() {
        return camera;
    }

    public void openCameraAndStartScan() {
        try {
            camera = Camera.open();
            if (camera == null) throw new IllegalStateException("no camera");
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(new MPScanError(ERROR_CAMERA_OPEN, String.valueOf(e)));
            return;
        }
        if (listener != null) listener.onConfiguration();
        try {
            if (displayView != null && displayView.getSurfaceTexture() != null) {
                camera.setPreviewTexture(displayView.getSurfaceTexture());
            }
            camera.startPreview();
        } catch (Exception e) {
            if (listener != null) listener.onError(new MPScanError(ERROR_CAMERA_OPEN, String.valueOf(e)));
            return;
        }
        if (listener != null) listener.onStart();
    }

    public void closeCameraAndStopScan() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        torchOn = false;
    }

    public boolean switchTorch() {
        if (camera == null) return false;
        Camera.Parameters parameters = camera.getParameters();
        torchOn = !torchOn;
        parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        return torchOn;
    }

    public MPScanResult scanFromBitmap(Bitmap bitmap) {
        return null;
    }

    public void beep() {
        ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    public void release() {
        closeCameraAndStopScan();
        listener = null;
    }
}
