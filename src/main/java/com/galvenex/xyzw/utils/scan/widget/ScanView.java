package com.galvenex.xyzw.utils.scan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码框: a centred square frame with a moving scan line while scanning. getScanRect maps the frame
 * onto the camera preview, which is landscape while the screen is portrait.
 */
public class ScanView extends View {
    private static final float FRAME_RATIO = 0.7f;

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Rect frame = new Rect();
    private float cropWidth;
    private boolean scanning;
    private int lineOffset;

    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(0x99, 0, 0, 0));
        framePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        framePaint.setStrokeWidth(4);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int side = (int) (Math.min(w, h) * FRAME_RATIO);
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        frame.set(left, top, left + side, top + side);
        cropWidth = side;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, w, h, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
        if (scanning && frame.height() > 0) {
            int y = frame.top + lineOffset;
            canvas.drawLine(frame.left, y, frame.right, y, framePaint);
            lineOffset = (lineOffset + 8) % frame.height();
            postInvalidateDelayed(20, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    public void onStartScan() {
        scanning = true;
        lineOffset = 0;
        invalidate();
    }

    public void onStopScan() {
        scanning = false;
        invalidate();
    }

    public float getCropWidth() {
        return cropWidth;
    }

    /**
     * The frame in camera preview coordinates, or null without a camera or a laid-out preview.
     */
    public Rect getScanRect(Camera camera, int previewWidth, int previewHeight) {
        if (camera == null || previewWidth <= 0 || previewHeight <= 0) {
            return null;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size == null) {
            return null;
        }
        // The preview is rotated 90 degrees: the screen's x runs along the preview's height.
        float scaleX = (float) size.width / previewHeight;
        float scaleY = (float) size.height / previewWidth;
        return new Rect((int) (frame.top * scaleX), (int) (frame.left * scaleY),
                (int) (frame.bottom * scaleX), (int) (frame.right * scaleY));
    }
}
