/*
 * Renders a page of keys and turns touches into KeyboardListener callbacks. One KeyButton from the
 * array given to setPages is current at a time, and selectPage and selectFirstPage switch it.
 * onDraw paints the current page straight onto a hardware canvas or, in software, into a cached
 * bitmap that is refreshed only when the page is dirty or no bitmap exists. Each key is drawn as
 * shadow, border, fill and then text or image, under its own clip. onTouchEvent tracks one pressed
 * key in currentKey, which KeyRepeatHandler also reads to send repeats, and releases go through
 * cancelPress, sometimes deferred by TouchEventRunnable.
 */
package com.lorvatix.mobile.abc.sipkeyboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.lorvatix.mobile.abc.sipedit.SipUtils;
import com.lorvatix.mobile.abc.sipkeyboard.DisplayMode;
import com.lorvatix.mobile.abc.sipkeyboard.codes.BaseKeyStyle;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyButton;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyCodes;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyRepeatState;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyStyle;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyType;
import com.lorvatix.mobile.abc.sipkeyboard.codes.LayoutType;
import com.lorvatix.mobile.abc.sipkeyboard.images.KeyboardImages3;
import com.lorvatix.mobile.abc.util.TextMeasure;

public final class KeyboardView extends View {

    /**
     * Delay before the first repeat message for a long-press key; both values are read once when
     * the class loads.
     */
    private static final int longPressTimeout;

    //interval between repeated key events
    static final int keyRepeatDelay;

    /**
     * setPages, selectPage and selectFirstPage set currentPage to an element of this array.
     */
    private KeyButton[] pages;
    private KeyButton currentPage;
    /**
     * Cached text filter, rebuilt in drawTextKey only when lastColor changes.
     */
    private ColorMatrixColorFilter colorFilter;
    /**
     * One Paint is shared by all drawing steps, so each step sets the style and colour it needs.
     */
    private Paint paint;
    private BaseKeyStyle previousKey;
    /**
     * The key held by the active press, or null when none is held; package-visible so
     * KeyRepeatHandler can pass it to onKeyRepeat.
     */
    BaseKeyStyle currentKey;
    /**
     * Off-screen bitmap for the software path, sized to the view and reused while that size holds.
     */
    private Bitmap buffer;
    private Canvas bufferCanvas;
    private RectF rect;
    /**
     * Restarted on every down and read on up to tell a very short tap from a longer press.
     */
    private final SipUtils clickTimer;
    KeyboardListener listener;
    /**
     * Null until the first text key is drawn, which forces the first filter build.
     */
    private Integer lastColor;
    private final AccessibilityManager accessibilityManager;
    private KeyRepeatHandler handler;
    /**
     * Combined with the accessibility state in isTouchEnabled.
     */
    private boolean inputEnabled;
    private DisplayMode displayMode;

    static {
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        keyRepeatDelay = ViewConfiguration.getKeyRepeatDelay();
    }

    public KeyboardView(Context context, DisplayMode displayMode) {
        super(context);
        this.displayMode = DisplayMode.LIGHT;
        this.inputEnabled = true;
        this.bufferCanvas = new Canvas();
        this.rect = new RectF();
        this.clickTimer = new SipUtils();
        this.lastColor = null;
        //禁用暗黑模式
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            this.setForceDarkAllowed(false);
        }
        // Anti-aliasing is set once here; the drawing steps change only style, colour, stroke,
        // filter and text settings, so it stays on.
        this.paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.handler = new KeyRepeatHandler(this);
        this.displayMode = displayMode;
        // Queried by isTouchEnabled for touch handling and accessibility events.
        this.accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * The background is painted only while the page is dirty; otherwise the keys are drawn over
     * what the canvas already holds, which in the software path is the earlier bitmap.
     */
    private void drawContent(Canvas canvas) {
        if (currentPage.isDirty()) {
            this.drawBackground(canvas);
        }
        this.drawAllKeys(canvas);
    }

    /**
     * A key with a name is drawn as that text instead of an image. Otherwise the image is chosen
     * by layout type and scaled on both axes by getShadowOffset() / 84, halved on PAGE_TYPE_A and
     * PAGE_TYPE_B pages; for example, 168 gives 2.0, or 1.0 on those pages.
     */
    private void drawImageKey(Canvas canvas, KeyStyle keyStyle) {
        String resName = null;
        if ((resName = keyStyle.getName()) != null) {
            this.drawTextKey(canvas, keyStyle, resName);
            return;
        }
        if (keyStyle.getLayoutType() == LayoutType.SINGLE) {
            resName = keyStyle.getNormalImage();
        } else {
            resName = keyStyle.getHighlightImage();
        }
        double xScale = keyStyle.getShadowOffset() / 84.0;
        if (this.currentPage.getLayoutType() == KeyCodes.PAGE_TYPE_A || this.currentPage.getLayoutType() == KeyCodes.PAGE_TYPE_B) {
            xScale /= 2;
        }
        Drawable drawable = KeyboardImages3.getIcon(this.getContext(), resName, xScale, xScale, displayMode);
        int imgWidth = drawable.getBounds().width();
        int imgHeight = drawable.getBounds().height();
        // By default the image is centred in the key rectangle, which runs across
        // getShadowRadius() from getTextSize() and down getShadowOffset() from getCornerRadius().
        // For example, left 10, width 100 and image width 40 give x 40. ALIGN_END instead puts the
        // image in the bottom-right corner, at x 70.
        float x = (float) (keyStyle.getTextSize() + (keyStyle.getShadowRadius() - imgWidth) / 2.0);
        float y = (float) (keyStyle.getCornerRadius() + (keyStyle.getShadowOffset() - imgHeight) / 2.0);
        if (keyStyle.getMode() == KeyType.ALIGN_END) {
            x = (float) (keyStyle.getTextSize() + keyStyle.getShadowRadius() - imgWidth);
            y = (float) (keyStyle.getCornerRadius() + keyStyle.getShadowOffset() - imgHeight);
        }
        // The canvas is moved to the image position and moved back after drawing, so later keys
        // are not offset.
        canvas.translate(x, y);
        drawable.draw(canvas);
        canvas.translate(-x, -y);
    }

    /**
     * The text comes from the current page's label for this key.
     */
    private void drawIconKey(Canvas canvas, KeyRepeatState style) {
        this.drawTextKey(canvas, style, this.currentPage.getKeyLabel(style));
    }

    /**
     * Clips to the key rectangle grown on each side by getWidth() plus the absolute offset
     * component, each cast to int, which makes room for the border and shadow drawn later. For
     * example, getWidth() 2 and offset {3, -4} grow it by 5 horizontally and 6 vertically. Nothing
     * is clipped without a page or key, and drawAllKeys wraps this in save and restore so clips do
     * not build up across keys.
     */
    private void clipToKey(Canvas canvas, BaseKeyStyle key) {
        if (this.currentPage != null && key != null) {
            int xx = (int) key.getWidth() + (key.getOffset() != null ? Math.abs((int) key.getOffset()[0]) : 0);
            int yy = (int) key.getWidth() + (key.getOffset() != null ? Math.abs((int) key.getOffset()[1]) : 0);
            this.rect.left = (float) key.getTextSize() - xx;
            this.rect.top = (float) key.getCornerRadius() - yy;
            this.rect.right = (float) (key.getTextSize() + key.getShadowRadius() + xx);
            this.rect.bottom = (float) (key.getCornerRadius() + key.getShadowOffset() + yy);
            canvas.clipRect(this.rect);
        }
    }

    /**
     * Does nothing for null text. The colour is getRowSpan() for SINGLE layouts and getColSpan()
     * otherwise, and the text is centred in the key rectangle.
     */
    private void drawTextKey(Canvas canvas, BaseKeyStyle key, String text) {
        if (text == null) {
            return;
        }
        int textColor;
        if (key.getLayoutType() == LayoutType.SINGLE) {
            textColor = key.getRowSpan();
        } else {
            textColor = key.getColSpan();
        }
        this.paint.setColor(textColor);
        Paint paint = this.paint;
        //rebuild the colour filter only when the text colour changes
        if (lastColor == null || lastColor != textColor) {
            lastColor = textColor;
            // The paint holds textColor already, so each ratio is a channel over itself: 1.0 for a
            // non-zero channel and 0 for a zero one.
            int[] targetChannels = KeyboardView.splitChannels(textColor);
            int[] srcChannels = KeyboardView.splitChannels(paint.getColor());
            float redCoe = srcChannels[1] == 0 ? 0.f : targetChannels[1] / (float) srcChannels[1];
            float greenCoe = srcChannels[2] == 0 ? 0.f : targetChannels[2] / (float) srcChannels[2];
            float blueCoe = srcChannels[3] == 0 ? 0.f : targetChannels[3] / (float) srcChannels[3];
            float alphaCoe = srcChannels[0] == 0 ? 0.f : targetChannels[0] / (float) srcChannels[0];
            ColorMatrix cm = new ColorMatrix();
            cm.setScale(redCoe, greenCoe, blueCoe, alphaCoe);
            colorFilter = new ColorMatrixColorFilter(cm);
        }
        paint.setColorFilter(colorFilter);

        paint.setTypeface(key.getTypeface());
        paint.setTextSize((float) key.getMinSize());
        paint.setTextAlign(Paint.Align.CENTER);
        // Adding half the text height to the key's vertical centre gives the baseline; for
        // example, top 0, height 80 and text height 20 put the baseline at 50.
        float textHeight = TextMeasure.getTextHeight(paint, text);
        float textY = (float) (key.getCornerRadius() + key.getShadowOffset() / 2.f + textHeight / 2.f);
        float textX = (float) (key.getTextSize() + key.getShadowRadius() / 2.f);
        canvas.drawText(text, textX, textY, this.paint);
        // The filter is cleared so the next key's shadow, border and fill are painted unfiltered.
        this.paint.setColorFilter(null);
    }

    /**
     * Fills the whole canvas; it runs before any key clip is applied.
     */
    private void drawBackground(Canvas canvas) {
        if (this.currentPage != null) {
            int bgColor = this.currentPage.getBackgroundColor();
            canvas.drawColor(bgColor);
        }
    }

    /**
     * Drawn only for a two-element offset. The key rectangle is shifted by the offset, grown by
     * getWidth() on every side and filled in getDuration() with corners of radius getHeight(); for
     * example, left 10, width 100, offset x 3 and getWidth() 2 span 11 to 115.
     */
    private void drawKeyShadow(Canvas canvas, BaseKeyStyle key) {
        if (key == null) {
            return;
        }
        if (key.getOffset() != null && key.getOffset().length == 2) {
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(key.getDuration());
            this.rect.left = (float) (key.getTextSize() + key.getOffset()[0] - key.getWidth() * 1.f);
            this.rect.right = (float) (key.getTextSize() + key.getShadowRadius() + key.getOffset()[0] + key.getWidth() * 1.f);
            this.rect.top = (float) (key.getCornerRadius() + key.getOffset()[1] - key.getWidth() * 1.f);
            this.rect.bottom = (float) (key.getCornerRadius() + key.getShadowOffset() + key.getOffset()[1] + key.getWidth() * 1.f);
            canvas.drawRoundRect(this.rect, (float) key.getHeight(), (float) key.getHeight(), this.paint);
        }
    }

    // splits a colour into {alpha, red, green, blue}
    private static int[] splitChannels(int color) {
        return new int[]{color >>> 24, color >> 16 & 0xff, color >> 8 & 0xff, color & 0xff};
    }

    /**
     * Keys are drawn in list order, each as shadow, border, fill and content, so later layers
     * cover earlier ones; nothing is drawn without a page.
     */
    private void drawAllKeys(Canvas canvas) {
        if (this.currentPage != null) {
            for (BaseKeyStyle key : this.currentPage.getKeys()) {
                canvas.save();
                this.clipToKey(canvas, key);
                this.drawKeyShadow(canvas, key);
                this.drawKeyBorder(canvas, key);
                this.drawKeyFill(canvas, key);
                this.drawKey(canvas, key);
                canvas.restore();
            }
        }
    }

    /**
     * The rectangle is grown by half the stroke width because a stroke is centred on its path,
     * which puts the whole stroke outside the key rectangle. For example, getWidth() 4 grows it by
     * 2, and the stroke covers 0 to 4 beyond the edge; the fill drawn next covers the inside.
     */
    private void drawKeyBorder(Canvas canvas, BaseKeyStyle key) {
        if (key == null) {
            return;
        }
        this.rect.left = (float) (key.getTextSize() - key.getWidth() * 0.5);
        this.rect.right = (float) (key.getTextSize() + key.getShadowRadius() + key.getWidth() * 0.5);
        this.rect.top = (float) (key.getCornerRadius() - key.getWidth() * 0.5);
        this.rect.bottom = (float) (key.getCornerRadius() + key.getShadowOffset() + key.getWidth() * 0.5);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(key.getGravity());
        this.paint.setStrokeWidth((float) key.getWidth());
        canvas.drawRoundRect(this.rect, (float) key.getHeight(), (float) key.getHeight(), this.paint);
    }

    /**
     * The fill colour is getIndex() for SINGLE layouts and getColumn() otherwise.
     */
    private void drawKeyFill(Canvas canvas, BaseKeyStyle key) {
        if (key == null) {
            return;
        }
        this.rect.left = (float) key.getTextSize();
        this.rect.right = (float) (key.getTextSize() + key.getShadowRadius());
        this.rect.top = (float) key.getCornerRadius();
        this.rect.bottom = (float) (key.getCornerRadius() + key.getShadowOffset());
        this.paint.setStyle(Paint.Style.FILL);
        int keyColor;
        if (key.getLayoutType() == LayoutType.SINGLE) {
            keyColor = key.getIndex();
        } else {
            keyColor = key.getColumn();
        }
        this.paint.setColor(keyColor);

        canvas.drawRoundRect(this.rect, (float) key.getHeight(), (float) key.getHeight(), this.paint);
    }

    /**
     * KeyRepeatState keys get their page label as text; every other key is treated as a KeyStyle.
     */
    private void drawKey(Canvas canvas, BaseKeyStyle key) {
        if (key instanceof KeyRepeatState) {
            drawIconKey(canvas, (KeyRepeatState) key);
        } else {
            this.drawImageKey(canvas, (KeyStyle) key);
        }
    }

    /**
     * Detaches the bitmap from bufferCanvas before recycling it, so the canvas does not keep a
     * recycled bitmap, and resets the canvas matrix. A null buffer makes the next software draw
     * allocate a new one.
     */
    private void releaseBuffer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.bufferCanvas.setBitmap(null);
        }
        this.bufferCanvas.setMatrix(null);
        if (this.buffer != null) {
            this.buffer.recycle();
            this.buffer = null;
        }
    }

    /**
     * Ends the press by reporting onKeyUp, not onKeyCancel, for the current key if there is one.
     * It then clears both key fields so the next down can start a press. It is called on a release
     * and from TouchEventRunnable.
     */
    final void cancelPress() {
        if (this.listener != null && this.currentKey != null) {
            this.listener.onKeyUp(this.currentKey);
        }
        previousKey = null;
        this.currentKey = null;
    }

    /**
     * invalidate() works only on the main thread; other threads post the request instead.
     */
    public final void invalidateView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.invalidate();
            return;
        }
        this.postInvalidate();
    }

    /**
     * Does nothing without pages or a current page, or when id is already current. Otherwise the
     * first page whose index matches is prepared, made current and redrawn; an unmatched id leaves
     * the page as it is.
     */
    public final void selectPage(int id) {
        if (this.pages != null && this.currentPage != null && this.currentPage.getPageIndex() != id) {
            for (int i = 0; i < this.pages.length; ++i) {
                if (this.pages[i].getPageIndex() == id) {
                    this.pages[i].prepare();
                    this.currentPage = this.pages[i];
                    this.invalidateView();
                    break;
                }
            }
        }
    }

    public final void setListener(KeyboardListener l) {
        this.listener = l;
    }

    public final void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    /**
     * A null or empty array keeps the current page unchanged; otherwise the first page becomes
     * current.
     */
    public final void setPages(KeyButton[] pages) {
        this.pages = pages;
        if (pages != null && pages.length > 0) {
            this.currentPage = pages[0];
            this.invalidateView();
        }
    }

    /**
     * True only when SipUtils reports accessibility enabled and input is enabled; onTouchEvent
     * schedules long-press repeats only when this is false.
     */
    public final boolean isTouchEnabled() {
        boolean accessibilityEnable = SipUtils.isAccessibilityEnabled(this.accessibilityManager);
        return accessibilityEnable && inputEnabled;
    }

    /**
     * Relies on currentPage being set, which setPages does for any non-empty array. Nothing
     * changes if the first page is already current.
     */
    public final void selectFirstPage() {
        if (this.pages != null && this.pages.length != 0) {
            if (this.currentPage.getPageIndex() != this.pages[0].getPageIndex()) {
                this.currentPage = this.pages[0];
                this.currentPage.prepare();
                this.invalidateView();
            }
        }
    }

    public final KeyButton getCurrentPage() {
        return this.currentPage;
    }

    public final int getCurrentLayoutType() {
        if (this.currentPage != null) {
            return this.currentPage.getLayoutType();
        }
        // 0 stands for no page.
        return 0;
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is freed on detach; the next software draw allocates a new one.
        this.releaseBuffer();
    }

    /**
     * Without a page nothing is drawn. Hardware canvases are drawn directly on every frame. The
     * software path renders into buffer, copies it to the screen and then clears the dirty flag.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        if (this.currentPage == null) {
            return;
        }
        if (canvas.isHardwareAccelerated()) {
            this.drawContent(canvas);
            return;
        }
        // The page is prepared and the bitmap checked only when the page is dirty or no bitmap
        // exists. A size change, for example 1080x500 to 1080x600, replaces the bitmap, and a zero
        // width or height leaves it unattached.
        if (currentPage.isDirty() || buffer == null) {
            currentPage.prepare();
            boolean shouldAttachBuffer = true;
            int viewHeight = this.getHeight();
            int viewWidth = this.getWidth();
            if (viewHeight == 0 || viewWidth == 0) {
                shouldAttachBuffer = false;
            } else if (buffer == null || buffer.getWidth() != viewWidth || buffer.getHeight() != viewHeight) {
                this.releaseBuffer();
                buffer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            }

            if (shouldAttachBuffer) {
                this.bufferCanvas.setBitmap(this.buffer);
            }
        }
        // Still null when the view had no size on its first draw, so nothing can be drawn yet.
        if (this.buffer == null) {
            return;
        }
        drawContent(bufferCanvas);
        canvas.drawBitmap(this.buffer, 0f, 0f, null);
        this.currentPage.setDirty(false);
    }

    @Override
    public final boolean onHoverEvent(MotionEvent event) {
        // The action is rewritten on the event object itself before it is passed on; actions other
        // than the three hover ones go to onTouchEvent unchanged.
        int action = event.getAction();
        // treat hover events as the matching touch events
        switch (action) {
            case MotionEvent.ACTION_HOVER_MOVE:
                event.setAction(MotionEvent.ACTION_MOVE);
                return onTouchEvent(event);
            case MotionEvent.ACTION_HOVER_ENTER:
                event.setAction(MotionEvent.ACTION_DOWN);
                return onTouchEvent(event);
            case MotionEvent.ACTION_HOVER_EXIT:
                event.setAction(MotionEvent.ACTION_UP);
                return onTouchEvent(event);
        }
        return onTouchEvent(event);
    }

    @Override
    public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports the view as enabled only when isTouchEnabled is true.
        event.setEnabled(isTouchEnabled());
        event.setClassName(KeyboardView.class.getName());
        event.setPackageName(getContext().getPackageName());
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The page's own size overrides the measure spec; without a page the default measurement
        // stands.
        if (this.currentPage != null) {
            this.setMeasuredDimension((int) this.currentPage.getWidth(), (int) this.currentPage.getHeight());
        }
    }

    /**
     * Touches are ignored until a page and a listener exist.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (this.currentPage != null && this.listener != null) {
            BaseKeyStyle pressedKey = null;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The timer restarts on every down, even one that does not start a new press.
                    clickTimer.restartTimer();
                    if (this.listener != null) {
                        pressedKey = this.currentPage.findKeyAt(event.getX(), event.getY());
                        // Only one key is tracked. A down while a key is held, or on empty space,
                        // changes nothing and still returns true.
                        if (this.currentKey == null && pressedKey != null) {
                            previousKey = pressedKey;
                            this.currentKey = pressedKey;
                            this.listener.onKeyDown(pressedKey);
                            // For a LONG_PRESS key, when isTouchEnabled is false, message 111 is
                            // queued after longPressTimeout. KeyRepeatHandler then reports
                            // onKeyRepeat and re-queues it every keyRepeatDelay until an up, a
                            // move to another key or a cancel removes it.
                            if (this.currentKey.getMode() == KeyType.LONG_PRESS && !isTouchEnabled()) {
                                this.handler.sendEmptyMessageDelayed(111, longPressTimeout);
                            }
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Repeats stop before the release is handled.
                    this.handler.removeMessages(111);
                    if (this.listener != null && this.currentKey != null) {
                        // A release less than 16 ms after the last down is reported 16 ms later
                        // through TouchEventRunnable; for example, a 10 ms tap gets onKeyUp 16 ms
                        // after the up. A slower release is reported at once.
                        if (this.clickTimer.getElapsedMillis() < 16) {
                            this.postDelayed(new TouchEventRunnable(this, event), 16);
                        } else {
                            this.cancelPress();
                        }
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (this.listener != null && this.currentKey != null) {
                        BaseKeyStyle key = this.currentPage.findKeyAt(event.getX(), event.getY());
                        // Sliding onto another key stops repeats and reports the move; sliding
                        // onto empty space keeps the current key.
                        if (key != null && key != this.currentKey) {
                            this.handler.removeMessages(111);
                            this.previousKey = this.currentKey;
                            this.currentKey = key;
                            this.listener.onKeyMoved(this.previousKey, this.currentKey);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancel reports onKeyCancel and clears the press at once, with no deferral.
                    this.handler.removeMessages(111);
                    if (this.listener != null && this.currentKey != null) {
                        this.listener.onKeyCancel(this.currentKey);
                        this.previousKey = null;
                        this.currentKey = null;
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }
        // Without a page or listener the event is not consumed.
        return false;
    }
}
