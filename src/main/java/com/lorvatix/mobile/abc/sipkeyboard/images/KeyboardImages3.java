package com.lorvatix.mobile.abc.sipkeyboard.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.lorvatix.mobile.abc.sipkeyboard.DisplayMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Icons of the keyboard, drawn in code as plain shapes: delete, done and capslock keys (normal and
 * highlight), the space logo, the top bar's done and order-switch icons and the key bubbles. Each
 * has a base size in design units that getIcon scales; the space logo of a display mode can be
 * replaced by an image given as Base64 (setKeyImageSource).
 */
public final class KeyboardImages3 {

    private static final Map<String, Bitmap> customImages = new HashMap<>();
    /**
     * Drawn icons by name, mode and pixel size, since keys are redrawn on every frame.
     */
    private static final Map<String, Bitmap> drawnImages = new HashMap<>();

    private KeyboardImages3() {
    }

    /**
     * A BitmapDrawable of the named icon scaled by (scaleX, scaleY), bounds set to its size. Null
     * for a null or unknown name.
     */
    public static Drawable getIcon(Context context, String name, double scaleX, double scaleY, DisplayMode displayMode) {
        if (name == null) {
            return null;
        }
        int[] base = baseSize(name);
        if (base == null) {
            return null;
        }
        int width = Math.max(1, (int) Math.round(base[0] * scaleX));
        int height = Math.max(1, (int) Math.round(base[1] * scaleY));
        String key = name + ":" + displayMode + ":" + width + "x" + height;
        Bitmap bitmap = drawnImages.get(key);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Bitmap custom = customImages.get(name + ":" + displayMode);
            if (custom != null) {
                canvas.drawBitmap(custom, null, new Rect(0, 0, width, height), null);
            } else {
                canvas.scale((float) (width / (double) base[0]), (float) (height / (double) base[1]));
                draw(canvas, name);
            }
            drawnImages.put(key, bitmap);
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /**
     * Replaces the space logo of one display mode with a Base64-encoded image. Text that does not
     * decode to an image leaves the logo as it is.
     */
    public static void setKeyImageSource(String source, DisplayMode displayMode) {
        if (source == null) {
            return;
        }
        try {
            byte[] bytes = Base64.decode(source, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                customImages.put("space_logo:" + displayMode, bitmap);
                drawnImages.clear();
            }
        } catch (IllegalArgumentException e) {
            // not Base64
        }
    }

    private static int[] baseSize(String name) {
        if (name.startsWith("bubble_")) {
            return new int[]{63, 130};
        }
        switch (name) {
            case "top_done":
                return new int[]{40, 40};
            case "switch_order":
                return new int[]{32, 32};
            case "space_logo":
                return new int[]{48, 16};
            case "digit_delete_normal":
            case "digit_delete_highlight":
            case "digit_done_normal":
            case "digit_done_highlight":
            case "complete_delete_normal":
            case "complete_delete_highlight":
            case "complete_capslock_normal":
            case "complete_capslock_highlight":
            case "complete_done_normal":
            case "complete_done_highlight":
                return new int[]{44, 44};
            default:
                return null;
        }
    }

    /**
     * Both display modes' layouts use light keys, so the icons are dark in both.
     */
    private static void draw(Canvas canvas, String name) {
        boolean highlight = name.endsWith("_highlight");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(highlight ? 0xFF01AA90 : 0xFF333333);
        Path path = new Path();
        if (name.startsWith("bubble_")) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRoundRect(new RectF(1, 1, 62, 129), 8, 8, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f);
            paint.setColor(0xFF999A9B);
            canvas.drawRoundRect(new RectF(1, 1, 62, 129), 8, 8, paint);
        } else if (name.contains("delete")) {
            // a tag pointing left with a cross in it
            path.moveTo(6, 22);
            path.lineTo(16, 10);
            path.lineTo(38, 10);
            path.lineTo(38, 34);
            path.lineTo(16, 34);
            path.close();
            canvas.drawPath(path, paint);
            canvas.drawLine(21, 16, 31, 28, paint);
            canvas.drawLine(31, 16, 21, 28, paint);
        } else if (name.contains("capslock")) {
            // an up arrow, filled when highlighted
            path.moveTo(22, 6);
            path.lineTo(38, 22);
            path.lineTo(29, 22);
            path.lineTo(29, 36);
            path.lineTo(15, 36);
            path.lineTo(15, 22);
            path.lineTo(6, 22);
            path.close();
            if (highlight) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            canvas.drawPath(path, paint);
        } else if (name.contains("done")) {
            // a check mark; the top bar's done icon is a chevron pointing down
            if (name.equals("top_done")) {
                path.moveTo(8, 14);
                path.lineTo(20, 26);
                path.lineTo(32, 14);
            } else {
                path.moveTo(8, 23);
                path.lineTo(18, 33);
                path.lineTo(36, 12);
            }
            canvas.drawPath(path, paint);
        } else if (name.equals("space_logo")) {
            path.moveTo(4, 4);
            path.lineTo(4, 12);
            path.lineTo(44, 12);
            path.lineTo(44, 4);
            canvas.drawPath(path, paint);
        } else if (name.equals("switch_order")) {
            // two arrows in opposite directions
            canvas.drawLine(4, 10, 28, 10, paint);
            canvas.drawLine(22, 4, 28, 10, paint);
            canvas.drawLine(4, 22, 28, 22, paint);
            canvas.drawLine(4, 22, 10, 28, paint);
        }
    }
}
