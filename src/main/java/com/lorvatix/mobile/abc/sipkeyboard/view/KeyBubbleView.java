/*
 * Draws a key-press bubble. setKey uses the key's getPriority() and BubblePositionMap to pick one
 * of three bubble images. It scales that image from two of the key's size values, stores the
 * image, text and key, and asks for a redraw from whatever thread it is called on. onDraw then
 * paints the stored image and draws the text around a point taken from the key and the same scale
 * factors. getBubbleWidth and getBubbleHeight report the bounds of the scaled image.
 */
package com.lorvatix.mobile.abc.sipkeyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.lorvatix.mobile.abc.sipkeyboard.DisplayMode;
import com.lorvatix.mobile.abc.sipkeyboard.codes.BaseKeyStyle;
import com.lorvatix.mobile.abc.sipkeyboard.images.KeyboardImages3;
import com.lorvatix.mobile.abc.util.TextMeasure;

public final class KeyBubbleView extends View {

    /**
     * Scale factors from the last successful setKey, reused in onDraw to place the text.
     */
    private double scaleX;
    private double scaleY;
    private Drawable bubble;
    private String text;
    private BaseKeyStyle key;
    /**
     * Bounds of the last bubble image; both stay 0 until setKey succeeds.
     */
    private int width;
    private int height;

    public KeyBubbleView(Context context) {
        this(context, null);
    }

    private KeyBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //禁用暗黑模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.setForceDarkAllowed(false);
        }
    }

    // splits a colour into {alpha, red, green, blue}
    private static int[] splitChannels(int color) {
        return new int[]{color >>> 24, color >> 16 & 0xff, color >> 8 & 0xff, color & 0xff};
    }

    public final int getBubbleWidth() {
        return width;
    }

    /**
     * The map gives 1, 2 or 3 for the three known modes. Any other getPriority() value gives 0 and
     * leaves resName null, which is passed to getIcon as it is. getPriority() must lie between 1
     * and the table length for the lookup to be in range.
     */
    public final void setKey(BaseKeyStyle key, String text, DisplayMode displayMode) {
        String resName = null;
        switch (BubblePositionMap.positionOrdinals[key.getPriority() - 1]) {
            case 1:
                resName = "bubble_left";
                break;
            case 2:
                resName = "bubble_right";
                break;
            case 3:
                resName = "bubble_center";
                break;
            default:
                break;
        }
        // The horizontal factor divides getShadowRadius() by 63 and the vertical one divides
        // getShadowOffset() by 84; for example, 126 and 168 both give 2.0.
        double bubbleScaleX = key.getShadowRadius() / 63.0;
        double bubbleScaleY = key.getShadowOffset() / 84.0;
        this.scaleX = bubbleScaleX;
        this.scaleY = bubbleScaleY;
        Drawable bubble = KeyboardImages3.getIcon(getContext(), resName, bubbleScaleX, bubbleScaleY, displayMode);
        // When no image is found the method returns before touching text and key, so the view
        // keeps drawing whatever it was given last.
        if (bubble == null) {
            return;
        }
        this.width = bubble.getBounds().width();
        this.height = bubble.getBounds().height();
        this.bubble = bubble;
        this.text = text;
        this.key = key;
        // invalidate() must run on the main thread; from any other thread the redraw is posted
        // instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
            return;
        }
        postInvalidate();
    }

    public final int getBubbleHeight() {
        return height;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bubble != null) {
            bubble.draw(canvas);
        }
        // text and key are assigned together in setKey, so key is non-null whenever text is.
        if (text != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(key.getRowSpan());
            // The paint already holds this same colour, so each ratio is integer division of a
            // channel by itself: 1 for a non-zero channel and 0 for a zero one. For example,
            // 0xFF336600 gives red 1, green 1, blue 0 and alpha 1.
            int[] targetChannels = KeyBubbleView.splitChannels(key.getRowSpan());
            int[] srcChannels = KeyBubbleView.splitChannels(paint.getColor());
            float redCoe = srcChannels[1] == 0 ? 0.f : targetChannels[1] / srcChannels[1];
            float greenCoe = srcChannels[2] == 0 ? 0.f : targetChannels[2] / srcChannels[2];
            float blueCoe = srcChannels[3] == 0 ? 0.f : targetChannels[3] / srcChannels[3];
            float alphaCoe = srcChannels[0] == 0 ? 0.f : targetChannels[0] / srcChannels[0];
            ColorMatrix cm = new ColorMatrix();
            cm.setScale(redCoe, greenCoe, blueCoe, alphaCoe);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            paint.setTypeface(this.key.getFallbackTypeface());
            paint.setTextSize((int) this.key.getLetterSpacing());
            float textHeight = TextMeasure.getTextHeight(paint, text);
            // With centre alignment the text is centred horizontally on x. Adding half the
            // measured height lowers the baseline so the text sits around the scaled point; for
            // example, getScale() 40, scaleY 1.5 and textHeight 20 give y 70.
            float x = (float) (key.getAlpha() * scaleX);
            float y = (float) (key.getScale() * scaleY) + textHeight / 2.f;
            canvas.drawText(text, x, y, paint);
        }
    }

}
