/*
 * Builds the bar above the secure keyboard. It holds a centered security label, a done button on
 * the right, and a switch control of text and icon also on the right, with setSwitchMode choosing
 * which group shows. All sizes come from getDesignatedHeight split into 88 units. The listener
 * classes reach back into sipHost to toggle key disorder or hide the keyboard and notify its
 * delegator.
 */
package com.lorvatix.mobile.abc.sipedit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvatix.mobile.abc.sipedit.grid.SecureEditText;
import com.lorvatix.mobile.abc.sipkeyboard.DisplayMode;
import com.lorvatix.mobile.abc.sipkeyboard.images.KeyboardImages3;
import com.lorvatix.mobile.abc.sipkeyboard.view.KeyboardTopBarView;

public final class SipTopBarView extends KeyboardTopBarView {
    /**
     * context and sipHost are package-visible so the listener classes in this package can reach
     * them.
     */
    Context context;
    SecureEditText sipHost;
    /**
     * The share of the host's key-area height given to this bar. For example, a 1000 px key area
     * gives a 203 px bar.
     */
    private final double keyAreaRatio = 0.2037D;
    /**
     * Applied to each view when it is built. Later changes through setAccessibilityImportant reach
     * only doneLabel.
     */
    private boolean accessibilityImportant;
    private LinearLayout switchLayout;
    private ImageView switchImage;
    private TextView switchText;
    private BitmapDrawable switchDrawable;
    private ImageView doneButton;
    private BitmapDrawable doneDrawable;
    private View topLine;
    private TextView doneLabel;
    private String switchLabel;
    private String securityLabel;
    /**
     * Package-visible so the hover listener can send its announcements through it.
     */
    final AccessibilityManager accessibilityManager;

    /**
     * Does nothing for null views or below API 16, where setImportantForAccessibility is not
     * available. The values 1 and 2 are the platform's yes and no importance values.
     */
    private static void applyAccessibilityImportance(View view, boolean important) {
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (important) {
                    view.setImportantForAccessibility(1);
                } else {
                    view.setImportantForAccessibility(2);
                }

            }
        }
    }

    public SipTopBarView(Context context, SecureEditText sipHost) {
        super(context);
        this.switchLabel = "切换键盘";
        this.securityLabel = "示例金融安全键盘";
        this.accessibilityImportant = true;
        this.context = context;
        // This must be set before getDesignatedHeight is called below; otherwise that method
        // returns 0 and every derived size is 0.
        this.sipHost = sipHost;
        // "accessibility" is the value of Context.ACCESSIBILITY_SERVICE.
        this.accessibilityManager = (AccessibilityManager)context.getSystemService("accessibility");
        this.setBackgroundColor(-921103);
        this.topLine = new View(this.getContext());
        this.topLine.setBackgroundColor(-1513240);
        // A line the full width of the bar and 1 dp tall, pinned to the top edge.
        RelativeLayout.LayoutParams topLineParams = new RelativeLayout.LayoutParams(-1, SipUtils.dpToPxInt(this.getContext(), 1));
        topLineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(this.topLine, topLineParams);
        DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
        // The bar height is split into 88 units. buttonSize is one unit in px, and scale is that
        // unit in dp. For example, a 176 px bar at density 2 gives 2 px, scale 1, and label text
        // of 36 dp on a phone or 24 dp on a tablet.
        double parts = 88.0D;
        double keyboardHeight = this.getDesignatedHeight();
        double buttonSize = keyboardHeight / parts;
        double scale = buttonSize / dm.density;
        double base;
        if(SipUtils.isTablet(this.getContext())) {
            base = 24.0D;
        } else {
            base = 36.0D;
        }
        double topSize = base;
        double textSize = topSize * scale;
        this.doneLabel = new TextView(this.getContext());
        this.doneLabel.setText(this.securityLabel);
        this.doneLabel.setGravity(Gravity.CENTER);
        this.doneLabel.setTextColor(-10066330);
        // Unit 1 is dip, and the cast truncates, so 36.9 becomes 36.
        this.doneLabel.setTextSize(1, (int)textSize);
        RelativeLayout.LayoutParams doneLabelParams = new RelativeLayout.LayoutParams(-2, -1);
        doneLabelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(this.doneLabel, doneLabelParams);
        applyAccessibilityImportance(this.doneLabel, this.accessibilityImportant);
        // The cast requires getIcon to return a BitmapDrawable. buttonSize is passed as both
        // dimensions, and the button's layout size then comes from the drawable's bounds.
        this.doneDrawable = (BitmapDrawable) KeyboardImages3.getIcon(this.getContext(), "top_done", buttonSize, buttonSize, this.sipHost.getDisplayMode());
        this.doneButton = new ImageView(this.getContext());
        this.doneButton.setImageDrawable(this.doneDrawable);
        RelativeLayout.LayoutParams doneParams = new RelativeLayout.LayoutParams(this.doneDrawable.getBounds().width(), this.doneDrawable.getBounds().height());
        doneParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        doneParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The right margin is 15 dp on phones and 18 dp on tablets.
        double rightMarginEachSide = 15.0D;
        if(SipUtils.isTablet(this.getContext())) {
            rightMarginEachSide = 18.0D;
        }
        doneParams.rightMargin = SipUtils.dpToPxInt(this.getContext(), (int)rightMarginEachSide);
        this.addView(this.doneButton, doneParams);
        applyAccessibilityImportance(this.doneButton, this.accessibilityImportant);
        // Label and done button start hidden while the switch control stays visible, which matches
        // setSwitchMode(true).
        this.doneLabel.setVisibility(GONE);
        this.doneButton.setVisibility(GONE);
        this.switchLayout = new LinearLayout(this.getContext());
        this.switchLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.switchLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams switchLayoutParams = new RelativeLayout.LayoutParams(-2, -1);
        switchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(this.switchLayout, switchLayoutParams);
        // Recomputes the same one-unit size as buttonSize for the switch icon.
        double switchHeight = this.getDesignatedHeight();
        double switchSize = switchHeight / parts;
        double imageMargin = 12.0D;
        if(SipUtils.isTablet(this.getContext())) {
            imageMargin = 16.0D;
        }
        this.switchText = new TextView(this.getContext());
        this.switchText.setText(this.switchLabel);
        this.switchText.setGravity(Gravity.CENTER);
        this.switchText.setTextColor(-16668016);
        // textSize is reused here as dp per unit, then multiplied by 40 on phones or 46 on
        // tablets. For example, a 176 px bar at density 2 gives 40 dp switch text on a phone.
        textSize = switchSize / this.getContext().getResources().getDisplayMetrics().density;
        if(SipUtils.isTablet(this.getContext())) {
            topSize = 46.0D;
        } else {
            topSize = 40.0D;
        }
        this.switchText.setTextSize(1, (int)(textSize * topSize));
        LinearLayout.LayoutParams switchTextParams = new LinearLayout.LayoutParams(-2, -1);
        switchTextParams.rightMargin = SipUtils.dpToPx(this.getContext(), imageMargin);
        this.switchLayout.addView(this.switchText, switchTextParams);
        this.switchDrawable = (BitmapDrawable) KeyboardImages3.getIcon(this.getContext(), "switch_order", switchSize, switchSize, this.sipHost.getDisplayMode());
        this.switchImage = new ImageView(this.getContext());
        this.switchImage.setImageDrawable(this.switchDrawable);
        LinearLayout.LayoutParams switchImageParams = new LinearLayout.LayoutParams(this.switchDrawable.getBounds().width(), this.switchDrawable.getBounds().height());
        switchImageParams.rightMargin = SipUtils.dpToPx(this.getContext(), imageMargin);
        this.switchLayout.addView(this.switchImage, switchImageParams);
        applyAccessibilityImportance(this.switchText, this.accessibilityImportant);
        applyAccessibilityImportance(this.switchLayout, this.accessibilityImportant);
        DisplayMode displayMode = DisplayMode.LIGHT;
        // Each listener receives this bar so it can reach sipHost, context and
        // accessibilityManager.
        this.switchLayout.setOnClickListener(new TopBarSwitchClickListener(this));
        this.doneButton.setOnClickListener(new TopBarDoneClickListener(this));
        this.doneButton.setOnHoverListener(new TopBarHoverListener(this));
    }

    public final String getSwitchLabel()
    {
        return this.switchLabel;
    }

    /**
     * true shows only the switch control; false shows only the label and done button. This method
     * never shows both groups at once.
     */
    public final void setSwitchMode(boolean b)
    {
        this.switchLayout.setVisibility(b ? VISIBLE : GONE);
        this.doneLabel.setVisibility(b ? GONE : VISIBLE);
        this.doneButton.setVisibility(b ? GONE : VISIBLE);
    }

    /**
     * Updates the stored flag and doneLabel only; the other views keep the importance given at
     * construction.
     */
    public final void setAccessibilityImportant(boolean important)
    {
        this.accessibilityImportant = important;
        applyAccessibilityImportance(this.doneLabel, important);
    }

    /**
     * Display mode changes are ignored; the icons keep the mode read from sipHost at construction.
     */
    @Override
    public final void updateWhenDisplayModeChange(DisplayMode newDisplayMode)
    {
    }

    /**
     * Returns 0 when there is no host. Otherwise the result is truncated, so 0.2037 of 500 px
     * (101.85) gives 101.
     */
    final public int getDesignatedHeight() {
        if(this.sipHost == null) {
            return 0;
        }
        double keyAreaH = this.sipHost.getKeyAreaHeight();
        return (int)(keyAreaH * this.keyAreaRatio);
    }

    /**
     * Marks the event enabled and tags it with this class name and the app's package name.
     */
    @Override
    public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setEnabled(true);
        event.setClassName(SipTopBarView.class.getName());
        event.setPackageName(this.getContext().getPackageName());
    }
}
