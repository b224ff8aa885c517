// Stand-in for the mPaaS scan service (a camera code scanner). The camera is a device this host lacks: what it
// sees is a picture file named by the setting scan.picture. A scan decodes the code of the requested type in that
// picture with zxing; the callback gets success with the code as the intent's data, or with no data when there is
// no picture or no code in it.
package com.alipay.android.phone.scancode.export;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

public class ScanService {
    public void scan(Activity activity, ScanRequest request, final ScanCallback callback) {
        final Intent intent = new Intent();
        String code = decode(System.getProperty("scan.picture"), request.getScanType());
        if (code != null) {
            intent.setData(Uri.parse(code));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onScanResult(true, intent);
            }
        });
    }

    private static String decode(String picture, ScanRequest.ScanType type) {
        if (picture == null || picture.isEmpty()) {
            Log.w("ScanService", "no picture (scan.picture): the camera sees nothing");
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new File(picture));
            if (image == null) throw new IllegalArgumentException("not a picture");
            int width = image.getWidth(), height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            EnumSet<BarcodeFormat> formats = type == ScanRequest.ScanType.BARCODE
                    ? EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A)
                    : type == ScanRequest.ScanType.DMCODE ? EnumSet.of(BarcodeFormat.DATA_MATRIX) : EnumSet.of(BarcodeFormat.QR_CODE);
            Map<DecodeHintType, Object> hints = Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, formats);
            return new MultiFormatReader().decode(bitmap, hints).getText();
        } catch (Exception e) {
            Log.w("ScanService", "no " + type + " code read in " + picture + ": " + e);
            return null;
        }
    }
}
